/*
 * Shared keys and codes between VideoLibActivity and the screens that start it: two input extras
 * name the target file, a request code starts the screen, and one result extra carries one of
 * three status strings.
 */
package com.solvino.rebuild.video;

/**
 * 视频录制界面(VideoLibActivity)的参数与返回值
 */
public class CONFIG {
    /**
     * 传入:视频保存的目录
     */
    public static final String VIDEO_PATH = "video_path";
    /**
     * 传入:视频文件名
     */
    public static final String VIDEO_NAME = "video_name";
    /**
     * 启动录制界面的 requestCode
     */
    public static final int RESULT_CODE = 2001;
    /**
     * 返回:录制结果(RESULT_VIDEO_OK / RESULT_VIDEO_BACK / RESULT_VIDEO_CANCEL)
     */
    public static final String RESULT = "result";
    public static final String RESULT_VIDEO_OK = "video_ok";           //拍摄成功
    public static final String RESULT_VIDEO_BACK = "video_back";       //拍摄返回
    public static final String RESULT_VIDEO_CANCEL = "video_cancel";   //拍摄取消
}
