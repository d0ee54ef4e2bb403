/*
 * Declares the HTTP API that the app reaches through Retrofit, as one interface whose methods each
 * describe a single POST to a relative path under whatever base URL the Retrofit instance was
 * built with. Most methods send an application/x-www-form-urlencoded body built from their @Field
 * arguments, three send one multipart part for an upload, and several send no body at all. Calls
 * that need a logged-in session take the raw Cookie header string from the caller, so the caller
 * owns the session and must pass the same cookie on each call. Replies are turned into the bean
 * type named in each Call by the converter set on the Retrofit instance, except where ResponseBody
 * asks for the raw bytes.
 */
package com.solvino.rebuild.dbmanager;

import com.solvino.rebuild.bean.AdviceBean;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.bean.ret.AnalysisRet;
import com.solvino.rebuild.bean.ret.ConsignRet;
import com.solvino.rebuild.bean.ret.GrainPointRet;
import com.solvino.rebuild.bean.ret.MessageBoardRet;
import com.solvino.rebuild.bean.ret.MessageInfoRet;
import com.solvino.rebuild.bean.ret.OrderPlantingRet;
import com.solvino.rebuild.bean.ret.QuestionDetailRet;
import com.solvino.rebuild.bean.ret.QuestionRet;
import com.solvino.rebuild.bean.ret.ReportRet;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.bean.ret.UserInfoRet;
import com.solvino.rebuildthird.bean.MenuBean;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface IRetrofit {
    /**
     * 获取公告列表
     *
     * @param Cookie cookie
     */
    @POST("orderPlant_messageBoard")
    Call<MessageBoardRet> getMessageList
    (@Header("Cookie") String Cookie);

    /**
     * 获取留言
     *
     * @param Cookie cookie
     */
    @FormUrlEncoded
    @POST("orderPlant_selectMessage")
    Call<MessageBoardRet> getSysMsg
    (@Header("Cookie") String Cookie,
     @Field("type") String type,
     @Field("userid1") String userid);

    /**
     * 获取未读留言
     *
     * @param Cookie cookie
     */
    @POST("orderPlant_NotRead")
    Call<Result> getMessageForNot
    (@Header("Cookie") String Cookie);

    /**
     * 模糊搜索
     *
     * @param Cookie    cookie
     * @param searchStr 模糊搜索数据
     */
    @FormUrlEncoded
    @POST("orderPlant_selectLikeMessage")
    Call<MessageBoardRet> searchMessage(@Header("Cookie") String Cookie,

                                        @Field("realname") String
                                                searchStr);

    /**
     * The reply is taken as a raw ResponseBody with no bean conversion, so the caller reads
     * whatever the server returns and must close the body to free the connection. Only the news id
     * goes in the form body, and when cookie is null the Cookie header is left out.
     */
    @FormUrlEncoded
    @POST("news_viewcounts")
    Call<ResponseBody> readNumber(
            @Header("Cookie") String cookie,
            @Field("newsid") String newsid
    );

    /**
     * The method name matches its path. userid is a primitive int, so it is always written into
     * the form. For example, 42 goes out as userid=42, and no caller can leave it out the way a
     * null String would be left out. The reply is converted into MenuBean, a type from another
     * package than the other replies here.
     */
    @FormUrlEncoded
    @POST("appMenu_findAppMenuByUserid")
    Call<MenuBean> appMenu_findAppMenuByUserid
            (@Header("Cookie") String
                     Cookie,
             @Field("userid") int
                     userid);

    /***
     * 注册用户
     */

    @FormUrlEncoded
    @POST("user_saveSL")
    Call<ResultBean> register(
            @Field("username") String username,
            @Field("password") String password,
            @Field("userlevel") String userlevel,
            @Field("telphone") String telphone,
            @Field("jd") double jd,
            @Field("wd") double wd,
            @Field("cityid2") String cityid2,
            @Field("provinceid") String provinceid,
            @Field("cityid") String cityid,
            @Field("countyid") String countyid,
            @Field("adress") String adress,
            @Field("hgsbsl") String hgsbsl,
            @Field("hgnl") String hgnl,
            @Field("userpic") String userpic,
            @Field("issent") int issent,
            @Field("realname") String realname,
            @Field("isgongzhong") Integer isgongzhong,
            @Field("isnongji") Integer isnongji,
            @Field("isnongzi") Integer isnongzi,
            @Field("ishonggan") Integer ishonggan,
            @Field("iszhengli") Integer iszhengli,
            @Field("isrengong") Integer isrengong,
            @Field("isqita") Integer isqita
    );

    //文件上传
    @Multipart
    @POST("uploadFile?fileFileName=2")
    Call<ResultBean> uploadFile(
            @Part MultipartBody.Part file

    );

    //文件上传
    @Multipart
    @POST("uploadFileSp?fileFileName=2")
    Call<ResultBean> uploadFileSp(
            @Part MultipartBody.Part file

    );

    @Multipart
    @POST("images_uploadFile?fileFileName=2")
    Call<ResultBean> uploadImage(
            @Part MultipartBody.Part file
    );

    //查询供求基本信息
    @FormUrlEncoded
    @POST("releaseGX_findReleaseGX")
    Call<SupplyAndDemandRet> getSupplyAndDemand(@Field("type") String type,
                                                @Field("userid") String userid,
                                                @Field("gxtype") String gxtype);


    //根据价格、种类、地区赛选供求信息
    @FormUrlEncoded
    @POST("releaseGX_findSelectGX")
    Call<SupplyAndDemandRet> selectionSupply(@Header("Cookie") String cookie,
                                             @Field("hotselect") String hotselect,
                                             @Field("userlevel") String userlevel,
                                             @Field("gxtype") String gxtype,
                                             @Field("cityid") String cityid,
                                             @Field("countyid") String countyid,
                                             @Field("appgraintypeid") String appgraintypeid,
                                             @Field("appgrainid") String appgrainid,
                                             @Field("otappgrainname") String otappgrainname,
                                             @Field("condition") String condition,
                                             @Field("zygx") String zygx,
                                             @Field("cityid2") String cityid2,
                                             @Field("usertype") String usertype,
                                             @Field("isdistance") String isdistance,
                                             @Field("latitude1") String latitude1,
                                             @Field("longitude1") String longitude1,
                                             @Field("type") String type

    );

    //查询供求信息
    @FormUrlEncoded
    @POST("releaseGX_findTheReleaseGX")
    Call<SupplyAndDemandRet> getSupplyAndDemandDetails(@Header("Cookie") String cookie,
                                                       @Field("gxid") int gxid);

    //添加供求信息
    @FormUrlEncoded
    @POST("releaseGX_addReleaseGX")
    Call<SupplyAndDemandRet.SupplyAndDemand> addSupplyAndDemand(@Header("Cookie") String cookie,
                                                                @Field("gxtype") String gxtype,
                                                                @Field("appgraintypeid") String appgraintypeid,
                                                                @Field("appgrainid") String appgrainid,
                                                                @Field("otappgrainname") String otappgrainname,
                                                                @Field("gxtitle") String gxtitle,
                                                                @Field("gxprice") String gxprice,
                                                                @Field("gxamount") String gxamount,
                                                                @Field("gxrequirement") String gxrequirement,
                                                                @Field("gxdeliverday") String gxdeliverday,
                                                                @Field("gxvalidday") String gxvalidday,
                                                                @Field("userid") String userid,
                                                                @Field("gxpicturename1") String gxpicturename1,
                                                                @Field("latitude") String latitude,
                                                                @Field("longitude") String longitude);

    //获取用户信息
    @FormUrlEncoded
    @POST("user_gotoUpdateAPP")
    Call<UserInfoRet> getUserInfo(@Header("Cookie") String cookie,
                                  @Field("id") String userid);


    //删除供求信息
    @FormUrlEncoded
    @POST("releaseGX_deleteReleaseGX")
    Call<Result> deleteSupply(@Header("Cookie") String cookie,
                              @Field("gxid") String gxid,
                              @Field("userid") String userid);

    //更改供求信息
    @FormUrlEncoded
    @POST("releaseGX_updateReleaseGX")
    Call<Result> updateSupply(@Header("Cookie") String cookie,
                              @Field("gxid") String gxid,
                              @Field("gxpercentage") String gxpercentage);

    //改变收藏状态
    @FormUrlEncoded
    @POST("releaseGX_attent")
    Call<SupplyAndDemandRet.SupplyAndDemand> changeAttention(@Header("Cookie") String cookie,
                                                             @Field("gxuserid") String gxuserid,
                                                             @Field("gxid") String gxid,
                                                             @Field("attentid") String attentid);

    //获取供求信息收藏
    @FormUrlEncoded
    @POST("releaseGX_findMyAttent")
    Call<SupplyAndDemandRet> getAttention(@Header("Cookie") String cookie,
                                          @Field("type") String type);

    //获取我的(或某用户的)供求信息
    @FormUrlEncoded
    @POST("releaseGX_findReleaseGX")
    Call<SupplyAndDemandRet> getMyGrain(@Header("Cookie") String cookie,
                                        @Field("gxtype") String gxtype,
                                        @Field("isdistance") String isdistance,
                                        @Field("type") String type,
                                        @Field("userid") String userid,
                                        @Field("cityid") String cityid,
                                        @Field("latitude1") String latitude1,
                                        @Field("longitude1") String longitude1);

    //获取供求信息库点所需要的细信息
    @FormUrlEncoded
    @POST("releaseGX_findGraindepot")
    Call<GrainPointRet> getGrainDetail(@Header("Cookie") String cookie,
                                       @Field("graindepotid") String graindepotid, @Field("gxuserid") String gxuserid);

    //根据种类号获取种类名称
    @FormUrlEncoded
    @POST("releaseGX_findSelectGrain")
    Call<SupplyAndDemandRet> getTypeName(
            @Field("appgraintypeid") String appgraintypeid,
            @Field("isplant") String isplant
    );

    /**
     * Sends only isplant, with no Cookie header and no type id, to releaseGX_findSelectGraintype.
     * getTypeName sends appgraintypeid along with isplant to the sibling path
     * releaseGX_findSelectGrain. Both replies are converted into SupplyAndDemandRet, so any change
     * to that bean touches both lists. If isplant is null, Retrofit leaves the field out and the
     * form body is empty.
     */
    @FormUrlEncoded
    @POST("releaseGX_findSelectGraintype")
    Call<SupplyAndDemandRet> getGrainName(
            @Field("isplant") String isplant
    );

    //产品匹配
    @FormUrlEncoded
    @POST("releaseGX_mateReleaseGX")
    Call<SupplyAndDemandRet> match(@Header("Cookie") String cookie,
                                   @Field("gxtype") String gxtype,
                                   @Field("appgraintypeid") String appgraintypeid,
                                   @Field("appgrainid") String appgrainid,
                                   @Field("hotselect") String hotselect,
                                   @Field("gxprice") String gxprice,
                                   @Field("latitude1") String latitude1,
                                   @Field("longitude1") String longitude1);

    //更改委托状态
    @FormUrlEncoded
    @POST("orderPlant_updateContactStatus")
    Call<ConsignRet.Consign> changeConsignStatus(@Header("Cookie") String cookie,
                                                 @Field("orderstatus") String orderstatus,
                                                 @Field("contactid") String contactid,
                                                 @Field("userid1") String userid1
    );

    //查看委托信息
    @FormUrlEncoded
    @POST("orderPlant_findMyContact")
    Call<ConsignRet> getConsignList(@Header("Cookie") String cookie,
                                    @Field("type") String type,
                                    @Field("orderid") String orderid);

    //查看委托详情
    @FormUrlEncoded
    @POST("orderPlant_findContactById")
    Call<ConsignRet> getConsignDetail(@Header("Cookie") String cookie,
                                      @Field("contactid") String contactid
    );

    //发布委托详情
    @FormUrlEncoded
    @POST("orderPlant_addContact")
    Call<Result> generateConsign(@Header("Cookie") String cookie,
                                 @Field("orderid") String orderid,
                                 @Field("contactid") String contactid,
                                 @Field("userid") String userid,
                                 @Field("userid1") String userid1,
                                 @Field("pricetype") String pricetype,
                                 @Field("orderprice1") String orderprice1,
                                 @Field("orderprice2") String orderprice2,
                                 @Field("orderprice3") String orderprice3,
                                 @Field("orderpriceother") String orderpriceother,
                                 @Field("orderrequest") String orderrequest,
                                 @Field("ordernumber") String ordernumber,
                                 @Field("typeapp") String typeapp,
                                 @Field("orderstatus") String orderstatus,
                                 @Field("validday") String validday
    );

    //录入委托进度
    @FormUrlEncoded
    @POST("orderPlant_traceContact")
    Call<Result> consignInput(@Header("Cookie") String cookie,
                              @Field("contactid") String contactid,
                              @Field("recordtitle") String recordtitle,
                              @Field("gx_picturename1") String gx_picturename1,
                              @Field("videoname") String videoname
    );

    //查看委托进度
    @FormUrlEncoded
    @POST("orderPlant_findTraceContact")
    Call<MessageInfoRet> consignContact(@Header("Cookie") String cookie,
                                        @Field("contactid") String contactid
    );

    //查询信息列表
    @FormUrlEncoded
    @POST("orderPlant_selectMessage")
    Call<MessageInfoRet> getMessageDetails(@Header("Cookie") String cookie,
                                           @Field("type") String type,
                                           @Field("userid1") String userid1,
                                           @Field("orderid") String orderid
    );

    //录入消息
    @FormUrlEncoded
    @POST("orderPlant_addMessage")
    Call<Result> messageInput(@Header("Cookie") String cookie,
                              @Field("userid1") String userid1,
                              @Field("recordtitle") String recordtitle,
                              @Field("gx_picturename1") String gx_picturename1,
                              @Field("videoname") String videoname,
                              @Field("orderid") String orderid
    );

    //检测举报次数
    @FormUrlEncoded
    @POST("orderPlant_accuseNumb")
    Call<ReportRet> getReportedNum(@Header("Cookie") String cookie,
                                   @Field("userid") String userid
    );

    //检查举报结果
    @POST("orderPlant_returnAccuses")
    Call<ResponseBody> getReportResult(@Header("Cookie") String cookie);

    //举报
    @FormUrlEncoded
    @POST("orderPlant_reportAccuses")
    Call<Result> report(@Header("Cookie") String cookie,
                        @Field("userid1") String userid1,
                        @Field("accusetable") String accusetable,
                        @Field("accuserecordid") String accuserecordid,
                        @Field("accusecontent") String accusecontent,
                        @Field("gx_picturename1") String gx_picturename1,
                        @Field("gx_picturename2") String gx_picturename2
    );

    //删除委托详情
    @FormUrlEncoded
    @POST("orderPlant_deleteOrderPlant")
    Call<OrderPlantingRet.Order> deleteOrder(@Header("Cookie") String cookie,
                                             @Field("orderid") String orderid
    );


    //查看委托信息
    @FormUrlEncoded
    @POST("orderPlant_findSelectOrderPlant")
    Call<OrderPlantingRet> getOrder(@Header("Cookie") String cookie,
                                    @Field("type") String type,
                                    @Field("cityid2") String cityid2
    );

    //按条件查询订单列表
    @FormUrlEncoded
    @POST("orderPlant_findSelectOrderPlant")
    Call<OrderPlantingRet> getOrderList(@Header("Cookie") String cookie,
                                        @Field("userlevel") String userlevel,
                                        @Field("appgraintypeid") String appgraintypeid,
                                        @Field("appgrainid") String appgrainid,
                                        @Field("provinceid") String provinceid,
                                        @Field("cityid") String cityid,
                                        @Field("countyid") String countyid,
                                        @Field("pricelow") String pricelow,
                                        @Field("pricehigh") String pricehigh,
                                        @Field("orderrequest") String orderrequest,
                                        @Field("type") String type,
                                        @Field("cityid2") String cityid2);


    //查询草稿，订单信息
    @FormUrlEncoded
    @POST("orderPlant_findTheOrderPlant")
    Call<OrderPlantingRet> getOrderDetail(@Header("Cookie") String cookie,
                                          @Field("orderid") String orderid,
                                          @Field("type") String type
    );

    //查询草稿，订单信息
    @FormUrlEncoded
    @POST("orderPlant_findTheOrderPlant")
    Call<OrderPlantingRet> getDraft(@Header("Cookie") String cookie,
                                    @Field("type") String type
    );

    //发布订单信息保存草稿
    @FormUrlEncoded
    @POST("orderPlant_addAddOrderPlant")
    Call<OrderPlantingRet.Order> orderRelease(@Header("Cookie") String cookie,
                                              @Field("type") String type,
                                              @Field("orderid") String orderid,
                                              @Field("validday") String validday,
                                              @Field("ordertitle") String ordertitle,
                                              @Field("appgraintypeid") String appgraintypeid,
                                              @Field("appgrainid") String appgrainid,
                                              @Field("appgrainname1") String appgrainname1,
                                              @Field("pricetype") String pricetype,
                                              @Field("orderprice1") String orderprice1,
                                              @Field("orderprice2") String orderprice2,
                                              @Field("orderprice3") String orderprice3,
                                              @Field("orderpriceother") String orderpriceother,
                                              @Field("orderrequest") String orderrequest,
                                              @Field("provinceid") String provinceid,
                                              @Field("cityid") String cityid,
                                              @Field("countyid") String countyid,
                                              @Field("gx_picturename1") String gx_picturename1,
                                              @Field("gx_picturename2") String gx_picturename2,
                                              @Field("gx_picturename3") String gx_picturename3,
                                              @Field("ordernumber") String ordernumber,
                                              @Field("orderstatus") String orderstatus,
                                              @Field("oldstatus") String oldstatus
    );

    //收藏/取消收藏委托单息
    @FormUrlEncoded
    @POST("orderPlant_addFavourate")
    Call<OrderPlantingRet.Order> changeCollect(@Header("Cookie") String cookie,
                                               @Field("orderid") String orderid,
                                               @Field("mfid") String mfid
    );

    //提交答案
    @FormUrlEncoded
    @POST("invesanswer_addAnswer")
    Call<Result> submitAnswer(@Header("Cookie") String cookie,
                              @Field("answerjson") String answerjson
    );

    //查询答案分析
    @FormUrlEncoded
    @POST("invesanswer_findAnswerAnalysis")
    Call<AnalysisRet> analysis(@Header("Cookie") String cookie,
                               @Field("investid") String investid
    );


    //抽奖，
    @FormUrlEncoded
    @POST("invesanswer_drawPrize")
    Call<Result> lottery(@Header("Cookie") String cookie,
                         @Field("investid") String investid
    );

    //查询题目
    @FormUrlEncoded
    @POST("invesanswer_findQuestion")
    Call<QuestionDetailRet> showQuestion(@Header("Cookie") String cookie,
                                         @Field("isanswer") String isanswer,
                                         @Field("investid") String investid
    );

    @POST("qas_findMyQas")
    Call<AdviceBean> findAdviceList(@Header("Cookie") String cookie);

    /**
     * The form field names carry a dotted prefix, qas.questioncontent and qas.gx_picturename1, and
     * Retrofit sends them exactly as written because a dot needs no URL encoding. gx_picturename1
     * is sent as a plain string, not as file data, so the image goes through one of the upload
     * calls first. A null gx_picturename1 drops that field from the form.
     */
    @FormUrlEncoded
    @POST("qas_addQas")
    Call<AdviceBean> addAdvice(@Header("Cookie") String cookie,
                               @Field("qas.questioncontent") String questioncontent,
                               @Field("qas.gx_picturename1") String gx_picturename1);

    //获取问题列表
    @POST("invesanswer_findAllInvesanswer")
    Call<QuestionRet> findQuestion(@Header("Cookie") String cookie);


    //获取问题列表
    @POST("invesanswer_findInvesanswer")
    Call<QuestionRet> getQuestionList(@Header("Cookie") String cookie);

    //更新参与状态
    @FormUrlEncoded
    @POST("invesanswer_updateIssent")
    Call<Result> updateIssent(
            @Header("Cookie") String cookie,
            @Field("investid") String investid
    );

}
