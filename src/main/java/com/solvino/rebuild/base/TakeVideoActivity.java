package com.solvino.rebuild.base;

import java.io.File;

/**
 * Base screen for forms that carry pictures and recorded videos. The subclasses start
 * com.solvino.rebuild.video.VideoLibActivity themselves and read its result; each one uploads the
 * clip and uses the returned path in its own sendVideoToServer, so the base only declares it.
 */
public abstract class TakeVideoActivity extends SelectPhotoActivity {

    //录制完成后发送视频到服务器
    public abstract void sendVideoToServer(File file);
}
