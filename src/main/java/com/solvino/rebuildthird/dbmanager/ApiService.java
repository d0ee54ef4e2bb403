/*
 * Declares the app's HTTP calls as a Retrofit interface whose methods each POST to a relative
 * endpoint path and hand back an RxJava Observable of the parsed response bean. Callers get an
 * implementation from a Retrofit instance, which resolves every path against its base URL and
 * converts each body into the declared bean type. The Observable is lazy, so no request is sent
 * until something subscribes to it. Two calls return a raw ResponseBody instead, which the caller
 * must read and parse itself.
 */
package com.solvino.rebuildthird.dbmanager;

import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.CompanyBean;
import com.solvino.rebuildthird.bean.GrainPriceTypeBean;
import com.solvino.rebuildthird.bean.HongganServiceBean;
import com.solvino.rebuildthird.bean.HongganServiceDetailBean;
import com.solvino.rebuildthird.bean.KdBean;
import com.solvino.rebuildthird.bean.MarqueeViewBean;
import com.solvino.rebuildthird.bean.MenuBean;
import com.solvino.rebuildthird.bean.MyCollectionBean;
import com.solvino.rebuildthird.bean.MyServiceOrderBean;
import com.solvino.rebuildthird.bean.MyServiceOrderDetailBean;
import com.solvino.rebuildthird.bean.PriceTrendBean;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.bean.SearchResultBean;
import com.solvino.rebuildthird.bean.Weather2Bean;
import com.solvino.rebuildthird.bean.YellowPageBean;
import com.solvino.rebuildthird.bean.YellowPageDetailBean;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Most methods are marked FormUrlEncoded, so each Field value goes into a form body, and a null
 * Field value is left out of that body. This means the boxed Integer parameters, as in
 * news_shouCang or appointment_confirm, can be omitted by passing null, while int parameters are
 * always sent. The calls with no parameters drop FormUrlEncoded because Retrofit rejects a form
 * method that has no Field. Several methods share an endpoint but differ in fields and result
 * bean: dryingOrder_appFindAll serves the list, the single-id detail and dryingOrder_appFindAll2.
 * uploadImage is multipart and carries fileFileName=2 fixed in its path.
 */
public interface ApiService {

    //寻卖优选接口。参数：type 寻卖优选类型(0 寻粮 1 出卖 )
    @FormUrlEncoded
    @POST("releaseGX_findReleaseGX")
    Observable<MarqueeViewBean> releaseGX_findReleaseGX(@Field("type") int type, @Field("userid") String userid, @Field("privindid") String privindid, @Field("cityid") String cityid);

    //获取供需粮库。参数：无
    @POST("releaseGX_findMyFavourGraindepot")
    Observable<KdBean> releaseGX_findMyFavourGraindepot();

    //粮食价格相关参数 参数：userid 用户ID
    @FormUrlEncoded
    @POST("grain_grainprice")
    Observable<GrainPriceTypeBean> grain_grainprice(@Field("userid") String userid);

    //获取粮种趋势。参数:appgraintypeid 粮食价格类型ID(逗号分隔)、begindate 周期开始时间、enddate 周期结束时间、provinceid 省份id、cityid 市id
    @FormUrlEncoded
    @POST("priceGrain_findPriceGrain")
    Observable<PriceTrendBean> priceGrain_findPriceGrain(@Field("appgraintypeid") String appgraintypeid, @Field("begindate") String begindate, @Field("enddate") String enddate, @Field("provinceid") String provinceid, @Field("cityid") String cityid);

    //获取头条新闻。　参数：type：int,0：头条新闻，1：更多资讯,search 搜索关键字，类型为：更多资讯
    @FormUrlEncoded
    @POST("news_findLiangQingNews")
    Observable<BannerBean> news_findLiangQingNews(@Field("cityid") String cityid, @Field("type") int type, @Field("search") String search);

    //用户收藏/取消收藏资讯。　参数：id  资讯id，type  类型：1：收藏资讯，2：收藏视频,actiontype  动作：1：收藏，2：取消收藏，
    @FormUrlEncoded
    @POST("news_shouCang")
    Observable<ResultBean2> news_shouCang(@Field("id") String id, @Field("type") Integer type, @Field("actiontype") Integer actiontype);

    //app选择切换大字体。　参数：isbig app大小字体动作(1：大，2：小)
    @FormUrlEncoded
    @POST("user_configDaZiTi")
    Observable<ResultBean2> user_configDaZiTi(@Field("isbig") int isbig);

    //查看我的收藏　参数：userid   用户id,type   收藏列表类型(1.优选2.企业3.新闻4.视频5.我的足迹)
    @FormUrlEncoded
    @POST("user_findMyShoucang")
    Observable<MyCollectionBean> user_findMyShoucang(@Field("userid") String userid, @Field("type") int type);

    //查看我的足迹 参数：无
    @POST("user_findShoucangWd")
    Observable<MyCollectionBean> user_findShoucangWd();

    //查询我的烘干/仓储订单/ 参数：userid  用户id,ordertype:订单类型(1.烘干),dryingtype 烘干/仓储类型(1:烘干 0:仓储),type 烘干/仓储订单状态(0:申请中 3:服务中 5:已完成),page 页码,rows 页大小
    @FormUrlEncoded
    @POST("dryingOrder_appFindAll")
    Observable<HongganServiceBean> dryingOrder_appFindAll2(@Field("userid") String userid, @Field("ordertype") int ordertype, @Field("dryingtype") int dryingtype, @Field("type") int type, @Field("page") int page, @Field("rows") int rows);


    //查看烘干/仓储列表 参数：id:烘干/仓储id，userid:用户id,selectText 搜索关键字，cityid:市区id ,dryingtype：烘干/仓储(0：仓储，1：烘干),ordertype:订单类型(1.烘干),type 类型(0.全部列表。1：我的service order发布、2：我的烘干service order预约、3：我的烘干service order服务中、4：我的烘干service order完成、5：我的烘干Favour),jd 东经,wd 北纬
    @FormUrlEncoded
    @POST("dryingOrder_appFindAll")
    Observable<HongganServiceBean> dryingOrder_appFindAll(@Field("id") int id, @Field("userid") String userid, @Field("selectText") String selectText, @Field("cityid") String cityid, @Field("dryingtype") int dryingtype, @Field("ordertype") int ordertype, @Field("type") int type, @Field("jd") String jd, @Field("wd") String wd, @Field("page") int page, @Field("rows") int rows);
    //我的烘干订单
    @FormUrlEncoded
    @POST("dryingOrder_appMyDryingOrder")
    Observable<MyServiceOrderBean> dryingOrder_appMyDryingOrder(@Field("userid") String userid);

    //我的烘干订单详情
    @FormUrlEncoded
    @POST("dryingOrder_appMyDryingOrder")
    Observable<MyServiceOrderDetailBean> appMyDryingOrder(@Field("id") String id);


    //查看粮油仓储 参数：cityid 市id,userid 用户id，jd 经度，wd 纬度
    @FormUrlEncoded
    @POST("graindepot_findnear")
    Observable<CompanyBean> graindepot_findnear(@Field("userid") String userid, @Field("cityid") String cityid, @Field("jd") String jd, @Field("wd") String wd);


    //搜索 参数：userid 用户id，selectText 搜索关键字，provinceid 省id，cityid 市id，jd 经度，wd 纬度，page 页码，rows 页大小
    @FormUrlEncoded
    @POST("appMenu_appFindAll")
    Observable<SearchResultBean> appMenu_appFindAll(@Field("userid") String userid, @Field("selectText") String selectText, @Field("provinceid") String provinceid, @Field("cityid") String cityid, @Field("jd") String jd, @Field("wd") String wd, @Field("page") int page, @Field("rows") int rows);


    //提交预约状态　参数：id 预约id,appstatus:解除 0，预约接单（1），驳回（5）,dryingrefuse 驳回理由
    @FormUrlEncoded
    @POST("dryingOrder_appDryingOrderStatus")
    Observable<ResultBean> dryingOrder_appDryingOrderStatus(@Field("id") int id, @Field("appstatus") int appstatus, @Field("dryingrefuse") String dryingrefuse);


    //烘干预约开关 参数：dryinginfoid 烘干id，isappointment 是否预约
    @FormUrlEncoded
    @POST("dryingOrder_appDryingsStop")
    Observable<ResultBean> dryingOrder_appDryingsStop(@Field("dryinginfoid") int dryinginfoid, @Field("isappointment") int isappointment);


    //烘干收藏　参数：dryinginfoid 烘干id,type 点赞类型(1 点赞，0 取消点赞)
    @FormUrlEncoded
    @POST("dryingOrder_appDryingFavour")
    Observable<ResultBean> dryingOrder_appDryingFavour(@Field("dryinginfoid") int dryinginfoid, @Field("userid") String userid, @Field("type") int type);


    //发布烘干订单信息 参数：dryingtype 烘干服务类型，dryingtitle 类型(金额)，hgnl2 烘干能力((吨/锅*24小时)),hgsbsl2 烘干设备数量,dryingprice 烘干单价，dryingcontent 烘干说明,dryingaddr 烘干地址,userid 用户id,dryingbegintime 服务开始时间,dryingendtime 服务结束时间
    @FormUrlEncoded
    @POST("dryingOrder_appDryingAdd")
    Observable<ResultBean> dryingOrder_appDryingAdd(@Field("dryingtype") int dryingtype, @Field("dryingtitle") String dryingtitle, @Field("hgnl2") String hgnl2, @Field("hgsbsl2") String hgsbsl2, @Field("dryingprice") String dryingprice, @Field("dryingcontent") String dryingcontent, @Field("dryingaddr") String dryingaddr, @Field("userid") String userid, @Field("dryingbegintime") String dryingbegintime, @Field("dryingendtime") String dryingendtime);


    //提交预约数据　参数：dryinginfoid 烘干id,apptime 预约时间,appweight 预约吨数,userid 用户id,telphone:联系电话,mems 申请备注,username 联系人
    @FormUrlEncoded
    @POST("dryingOrder_appDryingOrder")
    Observable<ResultBean> dryingOrder_appDryingOrder(@Field("dryinginfoid") int dryinginfoid, @Field("apptime") String apptime, @Field("appweight") String appweight, @Field("userid") String userid, @Field("telphone") String telphone, @Field("mems") String mems, @Field("username") String username);


    //烘干仓储接口：查看烘干仓储详情 参数：id:烘干/仓储id
    @FormUrlEncoded
    @POST("dryingOrder_appFindAll")
    Observable<HongganServiceDetailBean> dryingOrder_appFindAll(@Field("id") int id);

    //文件上传接口 参数：file 文件流 fileFileName：类型(1：求信息发布图片，2：烘干图片，3：个人/企业信息图片,4:评论上传图片)
    @Multipart
    @POST("images_uploadFile?fileFileName=2")
    Observable<ResultBean> uploadImage(@Part MultipartBody.Part pictures);

    //获取企业名录 参数：cityid 市id, search 搜索关键字, type 类型(0：第一页 1：更多), page 页码, rows 页大小
    @FormUrlEncoded
    @POST("user_findQiye")
    Observable<YellowPageBean> user_findQiye(@Field("cityid") String cityid, @Field("search") String search, @Field("type") int type, @Field("scope") int scope, @Field("page") int page, @Field("rows") int rows);

    //查看企业名录详情 参数：userid 用户id
    @FormUrlEncoded
    @POST("user_getQiyeDetail")
    Observable<YellowPageDetailBean> user_getQiyeDetail(@Field("userid") String userid);


    //获取天气 参数：citykey 城市编码
    @FormUrlEncoded
    @POST("news_findWeather")
    Observable<Weather2Bean> news_findWeather(@Field("citykey") String citykey);

    //查询用户系统消息阅读情况 参数：userid 用户id
    @FormUrlEncoded
    @POST("sysMessage_findSysMessageReadByUserId")
    Observable<ResponseBody> sysMessage_findSysMessageReadByUserId(@Field("userid") String userid);


    //企业名录图片添加/删除接口.userid:用户id，type(0:添加/修改1:删除),filename:图片名称
    @FormUrlEncoded
    @POST("user_addEnterPriseInfo")
    Observable<ResponseBody> user_addEnterPriseInfo(@Field("filename") String filename, @Field("userid") String userid, @Field("type") int type);

    //编辑我的信息 参数：用户id、姓名或者企业名称（username）、地址（address）、联系电话（telphone）、企业简介（erterprisedetail）、图片（images）
    @FormUrlEncoded
    @POST("user_updatePriseInfo")
    Observable<ResultBean2> user_updatePriseInfo(@Field("userid") String userid,
                                                 @Field("username") String username,
                                                 @Field("address") String address,
                                                 @Field("telphone") String telphone,
                                                 @Field("erterprisedetail") String erterprisedetail,
                                                 @Field("images") String images);

    //更新首页菜单. customes 菜单英文,userid 用户id, 只有更改的地方需要传
    @FormUrlEncoded
    @POST("appMenu_updateAppMenu")
    Observable<ResultBean> appMenu_updateAppMenu(@Field("customes") String customes, @Field("userid") String userid);
    //根据用户id查询已配置菜单
    @FormUrlEncoded
    @POST("appMenu_findAppMenuByUserid")
    Observable<MenuBean>appMenu_findAppMenuByUserid(@Field("userid") String userid);

    //确定预约
    @FormUrlEncoded
    @POST("appointment_confirm")
    Observable<ResultBean>appointment_confirm(@Field("ids") String ids, @Field("appstatus") Integer appstatus);
    //退回预约
    @FormUrlEncoded
    @POST("appointment_returnAppointment")
    Observable<ResultBean>appointment_returnAppointment(@Field("ids") String ids, @Field("appstatus") Integer appstatus, @Field("reason") String reason);

    //更改评论信息接口(常规)　参数：auserid 用户id，appraises 评论内容,type 评论id(1)，(appraiseid:反馈对象( 订单信息订单id；求信息id))
    @FormUrlEncoded
    @POST("appraise_updateAppraise")
    Observable<ResultBean>appraise_updateAppraise(@Field("appraiseid") String appraiseid, @Field("auserid") String auserid, @Field("type") Integer type, @Field("appraises") String appraises);
}
