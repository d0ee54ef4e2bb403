/*
 * Wraps each server call in a static method that forwards its arguments to the IRetrofit interface
 * and enqueues the call. Every request runs asynchronously and the method returns at once. One
 * Retrofit instance, and the IRetrofit proxy built from it, are created when the class loads and
 * shared by all methods. Replies are decoded by Gson into the bean named in each callback, except
 * where the callback takes a raw ResponseBody, and every callback is posted to the Android main
 * thread. Most methods take a bare session id and prefix it with "JSESSIONID=" before passing it
 * on.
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
import com.solvino.rebuild.util.Contants;
import com.solvino.rebuildthird.bean.MenuBean;
import android.os.Handler;
import android.os.Looper;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Only static members and no instances. The client is fixed at class load, so a later change to
 * the base URL is not picked up.
 */
public class DBManager {

    /**
     * Built once in the static initializer. Retrofit requires the base URL to end with a slash,
     * and a bad URL makes the builder throw. That throw surfaces as ExceptionInInitializerError on
     * the first use of DBManager and as NoClassDefFoundError on every use after. The executor
     * hands each result to Handler.post on the main looper, so onResponse and onFailure run on the
     * UI thread: they may touch views but must not block.
     */
    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Contants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();

    /**
     * Shared by every method. Each call on the proxy creates a fresh Call, so the proxy itself
     * keeps no per-request state.
     */
    static IRetrofit iRetrofit = retrofit.create(IRetrofit.class);

    /**
     * Takes no session id, unlike most methods here, and the result arrives as a ResultBean.
     */
    public static void uploadImage(MultipartBody.Part part, Callback<ResultBean> callback) {
        // A non-2xx reply still reaches onResponse, with body() null. onFailure is reserved for
        // network errors and bodies Gson cannot decode. This holds for every method in the class.
        iRetrofit.uploadImage
                (part)
                .enqueue(callback);
    }

    //    用户注册
    public static void register(String username, String password, String tel, String emailAddress, double longitude
            , double latitude, String province, String city, String county, String detailAddress
            , String userName, String sfzh, String worksite, String name, int level, String address
            , Integer approveType,
                                Integer isAuth,
                                Integer credits,
                                Integer authCredits,
                                Integer followPeopleCount,
                                Integer followStoreCount,
                                Integer supplyDemandCount, Callback<ResultBean> callback) {
        // Arguments reach the interface strictly by position: 23 values before the callback, many
        // of them adjacent Strings, so swapping two still compiles. username and userName are
        // separate arguments, first and eleventh. longitude, latitude and level are primitives and
        // cannot be null, while the seven Integer values after address may be.
        iRetrofit.register(username, password, tel, emailAddress, longitude, latitude, province, city, county, detailAddress,
                userName, sfzh, worksite, name, level, address, approveType, isAuth, credits, authCredits, followPeopleCount,
                followStoreCount, supplyDemandCount
        )
                .enqueue(callback);
    }

    /**
     * page and limit travel as strings, so the caller formats the numbers; no session id is taken.
     */
    public static void getSupplyAndDemand(String username, String page, String limit, Callback<SupplyAndDemandRet> callback) {
        iRetrofit.getSupplyAndDemand(username, page, limit)
                .enqueue(callback);
    }
    public static void deleteSupply(String JSESSIONID,String userid,String type,  Callback<Result> callback) {
        // Example: a session value of abc123 goes on as JSESSIONID=abc123. Passing the already
        // prefixed JSESSIONID=abc123 here would produce JSESSIONID=JSESSIONID=abc123. Every method
        // that prefixes the session follows this same rule.
        iRetrofit.deleteSupply("JSESSIONID="+JSESSIONID, userid, type)
                .enqueue(callback);
    }
    public static void updateSupply(String JSESSIONID,String userid,String type,  Callback<Result> callback) {
        iRetrofit.updateSupply("JSESSIONID="+JSESSIONID, userid, type)
                .enqueue(callback);
    }

    /**
     * token is an int here, while other methods take token as a String. The reply reuses the list
     * wrapper SupplyAndDemandRet.
     */
    public static void getSupplyAndDemandDetails(String JSESSIONID,int token, Callback<SupplyAndDemandRet> callback) {
        iRetrofit.getSupplyAndDemandDetails("JSESSIONID="+ JSESSIONID,token)
                .enqueue(callback);
    }

    public static void getAttention(String JSESSIONID,String id, Callback<SupplyAndDemandRet> callback) {
        iRetrofit.getAttention( "JSESSIONID="+JSESSIONID,id)
                .enqueue(callback);
    }
    /**
     * The callback receives a single SupplyAndDemand rather than the list wrapper, so Gson decodes
     * that inner class as the whole body. Fourteen strings follow the session id and are forwarded
     * in the same order.
     */
    public static void addSupplyAndDemand(String JSESSIONID,String userid, String userType, String appgraintypeid
            , String appgrainname, String gxtype, String gxprice, String gxamount, String gxrequirement,
                                          String gxdeliverday, String gxvalidday, String lxdh,
                                          String mate, String userName, String kdqmpath,
                                          Callback<SupplyAndDemandRet.SupplyAndDemand> callback) {
        iRetrofit.addSupplyAndDemand( "JSESSIONID="+JSESSIONID,userid, userType, appgraintypeid, appgrainname, gxtype, gxprice,
                gxamount, gxrequirement, gxdeliverday, gxvalidday, lxdh, mate, userName, kdqmpath)
                .enqueue(callback);
    }
    /**
     * Like addSupplyAndDemand, the reply decodes straight into one SupplyAndDemand.
     */
    public static void changeAttention(String JSESSIONID,String type, String userid, String message,
                                       Callback<SupplyAndDemandRet.SupplyAndDemand> callback) {
        iRetrofit.changeAttention( "JSESSIONID="+JSESSIONID,type, userid, message)
                .enqueue(callback);
    }

    public static void getGrainName(String JSESSIONID,String message,
                                       Callback<SupplyAndDemandRet> callback) {
        iRetrofit.getGrainName(message)
                .enqueue(callback);
    }

    public static void getTypeName(String JSESSIONID,String message,String grainkind,
                                       Callback<SupplyAndDemandRet> callback) {
        iRetrofit.getTypeName(message,grainkind)
                .enqueue(callback);
    }

    /**
     * Takes two session values. JSESSIONID gets the prefix, while JSESSIONIDs is forwarded
     * unchanged.
     */
    public static void selectionSupply(String JSESSIONID,String gxId, String notgxuserid, String JSESSIONIDs, String appgrainid1, String appgrainid2, String gxtype, String gxprice1, String gxprice2, String gxdeliverday1, String gxdeliverday2, String gxvalidday1, String gxvalidday2, String pagenum, String username, String address, String mate,

                               Callback<SupplyAndDemandRet> callback) {
        // The numbered pairs appgrainid1/2, gxprice1/2, gxdeliverday1/2 and gxvalidday1/2 go side
        // by side in that order, so editing one member of a pair means checking its neighbour's
        // position too.
        iRetrofit.selectionSupply( "JSESSIONID="+JSESSIONID,gxId, notgxuserid, JSESSIONIDs, appgrainid1, appgrainid2, gxtype,
                gxprice1, gxprice2, gxdeliverday1, gxdeliverday2,gxvalidday1,gxvalidday2, pagenum,  username,  address,  mate
                )
                .enqueue(callback);
    }

    public static void getMyGrain(String JSESSIONID,String os, String sa, String username, String pagenum, String pagesize, String label, String centype,
                                    Callback<SupplyAndDemandRet> callback) {
        // Here pagenum comes before pagesize; getOrderList uses the reverse order.
        iRetrofit.getMyGrain( "JSESSIONID="+JSESSIONID,os,  sa,  username, pagenum,  pagesize,  label,  centype
                )
                .enqueue(callback);
    }
    /**
     * Decodes into GrainPointRet rather than the supply wrapper.
     */
    public static void getGrainDetail(String JSESSIONID,String username, String pagenum,
                                  Callback<GrainPointRet> callback) {
        iRetrofit.getGrainDetail( "JSESSIONID="+JSESSIONID,username,pagenum)
                .enqueue(callback);
    }
    /**
     * Twenty-two strings after the session id, forwarded in identical order. The parameter list
     * and the call below must be edited together, because a shifted argument still compiles.
     */
    public static void orderRelease(String JSESSIONID,
                                         String token,
    	String ordercounterparty,
		String graininputdepotid,
		String orgraintype,
		String orgrainvariety,
		String oramount,
		String ormoisture,
		String orminforeignmatter,
		String ormtotalninpurities,
		String orgoodgrain,
		String orchalkyparticles,
		String orothers,
		String agdamagegrain,
		String agillimpureness,
		String agearlyrice,
		String agboorish,
		String orprice,
		String ottransact,
		String ordeposit,
		String bailmargin,
		String extra1,
		String extra2
                                         , Callback<OrderPlantingRet.Order> callback) {
        iRetrofit.orderRelease("JSESSIONID="+JSESSIONID,
		 token,
        ordercounterparty,
		graininputdepotid,
		orgraintype,
		orgrainvariety,
		oramount,
		ormoisture,
		orminforeignmatter,
		ormtotalninpurities,
		orgoodgrain,
		orchalkyparticles,
		orothers,
		agdamagegrain,
		agillimpureness,
		agearlyrice,
		agboorish,
		orprice,
		ottransact,
		ordeposit,
		bailmargin,
		extra1,
		extra2)
                .enqueue(callback);
    }
    /**
     * Eleven strings follow the session id, and pagesize comes before pagenum, the reverse of
     * getMyGrain.
     */
    public static void getOrderList(String JSESSIONID,
                                String token,
    	String pagesize,
    	String pagenum,
    	String oractivenu,
		String ordercounterparty,
		String userlabel,
		String sorttype,
		String cen,
		String graintype,
		String grainvariety,
		String oramount
                                 , Callback<OrderPlantingRet> callback) {
        iRetrofit.getOrderList("JSESSIONID="+JSESSIONID,token,pagesize,pagenum,oractivenu,ordercounterparty,userlabel,sorttype,cen,graintype,grainvariety,oramount
                )
                .enqueue(callback);
    }
    /**
     * Same parameters and result type as getOrderDetail; only the interface method called differs.
     */
    public static void getOrder(String JSESSIONID,
                                    String token,
    	String orid
                                     , Callback<OrderPlantingRet> callback) {
        iRetrofit.getOrder("JSESSIONID="+JSESSIONID,
		 token,orid)
                .enqueue(callback);
    }
    public static void getOrderDetail(String JSESSIONID,
                                    String token,
    	String orid
                                     , Callback<OrderPlantingRet> callback) {
        iRetrofit.getOrderDetail("JSESSIONID="+JSESSIONID,token,orid)
                .enqueue(callback);
    }
    public static void getDraft(String JSESSIONID,
                                    String token
                                     , Callback<OrderPlantingRet> callback) {
        iRetrofit.getDraft("JSESSIONID="+JSESSIONID,token)
                .enqueue(callback);
    }
    /**
     * Takes no token, unlike getOrder, and the reply decodes to a single Order.
     */
    public static void deleteOrder(String JSESSIONID,
                                    String orid
                                     , Callback<OrderPlantingRet.Order> callback) {
        iRetrofit.deleteOrder("JSESSIONID="+JSESSIONID,orid)
                .enqueue(callback);
    }
    /**
     * Reply decodes to a single Order, like deleteOrder.
     */
    public static void changeCollect(String JSESSIONID,
                                     String type,
                                    String orid
                                     , Callback<OrderPlantingRet.Order> callback) {
        iRetrofit.changeCollect("JSESSIONID="+JSESSIONID,type,orid)
                .enqueue(callback);
    }
    /**
     * pageNum is a string, so the caller formats it.
     */
    public static void getConsignList(String JSESSIONID,
                                     String type,
                                    String pageNum
                                     , Callback<ConsignRet> callback) {
        iRetrofit.getConsignList("JSESSIONID="+JSESSIONID,type,pageNum)
                .enqueue(callback);
    }
    public static void getConsignDetail(String JSESSIONID,

                                    String orderid
                                     , Callback<ConsignRet> callback) {
        iRetrofit.getConsignDetail("JSESSIONID="+JSESSIONID,orderid)
                .enqueue(callback);
    }
    /**
     * Fourteen strings after the session id, passed on in the same order, and the reply is the
     * generic Result.
     */
    public static void generateConsign(String JSESSIONID,
    	String offerorderid,
     	String requestorderid,
		String ordercounterparty,
		String userlevel,
		String orgrainvariety,
		String graintype,
		String cakind,
		String oramount,
		String orprice,
		String oppositeaddress,
		String oppositephone,
		String note,
		String username,
		String userlabel
                                     , Callback<Result> callback) {
        iRetrofit.generateConsign("JSESSIONID="+JSESSIONID,
		offerorderid,
		requestorderid,
		ordercounterparty,
		userlevel,
		orgrainvariety,
		graintype,
		cakind,
		oramount,
		orprice,
		oppositeaddress,
		oppositephone,
		note,
		username,
		userlabel)
                .enqueue(callback);
    }
    /**
     * Reply decodes to a single Consign rather than the ConsignRet list wrapper.
     */
    public static void changeConsignStatus(String JSESSIONID,
                                    String status,
    	String cirsentodepotid,
		String cirintodepotid,
		Callback<ConsignRet.Consign> callback) {
        iRetrofit.changeConsignStatus("JSESSIONID="+JSESSIONID,status,cirsentodepotid,cirintodepotid)
                .enqueue(callback);
    }
    /**
     * Decodes into MessageInfoRet, the same type getMessageDetails uses.
     */
    public static void consignContact(String JSESSIONID,
                                             String cirid,
                                      Callback<MessageInfoRet> callback) {
        iRetrofit.consignContact("JSESSIONID="+JSESSIONID,cirid)
                .enqueue(callback);
    }
    public static void consignInput(String JSESSIONID,
    	String message,
    	String cityinspectinfo,
    	String type,
    	String cirid
                                            , Callback<Result> callback) {
        iRetrofit.consignInput("JSESSIONID="+JSESSIONID,message,cityinspectinfo,type,cirid)
                .enqueue(callback);
    }

    public static void getMessageList(String JSESSIONID,
                                    Callback<MessageBoardRet> callback) {
        iRetrofit.getMessageList("JSESSIONID="+JSESSIONID)
                .enqueue(callback);
    }
    public static void getMessageDetails(String JSESSIONID,
                                         String token,
                                         String publishid,
                                         String tabidtype,
                                         Callback<MessageInfoRet> callback) {
        iRetrofit.getMessageDetails("JSESSIONID="+JSESSIONID,
                token,
                publishid,
                tabidtype)
                .enqueue(callback);
    }
    /**
     * Five strings follow the session id and are forwarded in the same order.
     */
    public static void messageInput(String JSESSIONID,
    	String assfiletitle,
    	String assfilefile,
    	String assfiletype,
    	String assfiledesc,
    	String sysuserid
                                                 , Callback<Result> callback) {
        iRetrofit.messageInput("JSESSIONID="+JSESSIONID,assfiletitle,assfilefile,assfiletype,assfiledesc,sysuserid)
                .enqueue(callback);
    }

    /**
     * Same shape as uploadImage and uploadFileSp. Each goes to its own interface method, so which
     * endpoint receives the part depends only on which of the three is called.
     */
    public static void uploadFile(MultipartBody.Part part, Callback <ResultBean> callback){
        iRetrofit.uploadFile(part)
                .enqueue(callback);
    }
    public static void uploadFileSp(MultipartBody.Part part, Callback <ResultBean> callback){
        iRetrofit.uploadFileSp(part)
                .enqueue(callback);
    }
    public static void searchMessage(String JSESSIONID,
                                       String keyword,
                                       Callback<MessageBoardRet> callback) {
        iRetrofit.searchMessage("JSESSIONID="+JSESSIONID,keyword)
                .enqueue(callback);
    }

    /**
     * value1 to value3 are forwarded by position ahead of username, so their meaning is fixed by
     * the interface's order alone.
     */
    public static void report(String JSESSIONID,
                                     String value1,
                                     String value2,
                                     String value3,
                                     String username,
                                     String syadduserid,
                                     String  areacode,
                                     Callback<Result> callback) {
        iRetrofit.report("JSESSIONID="+JSESSIONID,value1,value2,value3,username,syadduserid,areacode)
                .enqueue(callback);
    }
    public static void getReportedNum(String JSESSIONID,
                              String areacode,
                              Callback<ReportRet> callback) {
        iRetrofit.getReportedNum("JSESSIONID="+JSESSIONID,areacode)
                .enqueue(callback);
    }
    /**
     * The callback takes a raw ResponseBody, which bypasses Gson. The caller reads and closes the
     * body itself, and body() is null on a non-2xx reply.
     */
    public static void getReportResult(String JSESSIONID,
                                      Callback<ResponseBody> callback) {
        iRetrofit.getReportResult("JSESSIONID="+JSESSIONID)
                .enqueue(callback);
    }
    /**
     * Takes two session values. JSESSIONID is prefixed, while sessionid is forwarded unchanged.
     */
    public static void getUserInfo(String JSESSIONID,
                             String sessionid,
                              Callback<UserInfoRet> callback) {
        iRetrofit.getUserInfo("JSESSIONID="+JSESSIONID,sessionid)
                .enqueue(callback);
    }
    public static void getSysMsg(String JSESSIONID,
                             String id,
                             String pageNum,
                             Callback<MessageBoardRet> callback) {
        iRetrofit.getSysMsg("JSESSIONID="+JSESSIONID,id,pageNum)
                .enqueue(callback);
    }
    public static void getMessageForNot(String JSESSIONID,
                                 Callback<Result> callback) {
        iRetrofit.getMessageForNot("JSESSIONID="+JSESSIONID)
                .enqueue(callback);
    }
    /**
     * Also returns a raw ResponseBody that the callback must read and close.
     */
    public static void readNumber(String JSESSIONID,
                                        String janusername,
                                        Callback<ResponseBody> callback) {
        iRetrofit.readNumber("JSESSIONID="+JSESSIONID,janusername)
                .enqueue(callback);
    }
    public static void getQuestionList(String JSESSIONID,
                                 Callback<QuestionRet> callback) {
        iRetrofit.getQuestionList("JSESSIONID="+JSESSIONID)
                .enqueue(callback);
    }
    public static void showQuestion(String JSESSIONID,
                                        String qus_id,
                                        String username,
                                        Callback<QuestionDetailRet> callback) {
        iRetrofit.showQuestion("JSESSIONID="+JSESSIONID,qus_id,username)
                .enqueue(callback);
    }

    /**
     * json is forwarded as an already built string; nothing here checks or encodes it.
     */
    public static void submitAnswer(String JSESSIONID,
                                         String json,
                                     Callback<Result> callback) {
        iRetrofit.submitAnswer("JSESSIONID="+JSESSIONID,json)
                .enqueue(callback);
    }
    public static void findQuestion(String JSESSIONID,
                                       Callback<QuestionRet> callback) {
        iRetrofit.findQuestion("JSESSIONID="+JSESSIONID)
                .enqueue(callback);
    }
    public static void updateIssent(String JSESSIONID,
                                    String username,
                                    Callback<Result> callback) {
        iRetrofit.updateIssent("JSESSIONID="+JSESSIONID,username)
                .enqueue(callback);
    }
    public static void lottery(String JSESSIONID,
                                    String username,
                                    Callback<Result> callback) {
        iRetrofit.lottery("JSESSIONID="+JSESSIONID,username)
                .enqueue(callback);
    }

    public static void analysis(String JSESSIONID,
                               String username,
                               Callback<AnalysisRet> callback) {
        iRetrofit.analysis("JSESSIONID="+JSESSIONID,username)
                .enqueue(callback);
    }
    /**
     * Seven strings follow the session id. The reply reuses SupplyAndDemandRet, so matched rows
     * come back as SupplyAndDemand entries.
     */
    public static void match(String JSESSIONID,
                               String type,
                               String appgraintypeid,
                               String appgrainname,
                               String quantity,
                               String keyword,
    			String flag,
                     String pagenum,
                              Callback<SupplyAndDemandRet> callback) {
        iRetrofit.match("JSESSIONID="+JSESSIONID,type,appgraintypeid,appgrainname,quantity,keyword,flag,pagenum)
                .enqueue(callback);
    }
    /**
     * description and imageName go as plain strings. Both this method and findAdviceList decode
     * their reply into AdviceBean.
     */
    public static void addAdvice( String JSESSIONID,
                                  String description,
                                  String imageName,
                                 Callback<AdviceBean> callback){
                iRetrofit.addAdvice("JSESSIONID="+JSESSIONID,
                       description,
                        imageName)
                .enqueue(callback);
    }
     public static void findAdviceList( String JSESSIONID, Callback<AdviceBean> callback){
                iRetrofit.findAdviceList("JSESSIONID="+JSESSIONID)
                .enqueue(callback);

     }

        //查询页面菜单
            public static void appMenu_findAppMenuByUserid(String JSESSIONID,
                                                           Integer manage_user_id,
                                                           Callback<MenuBean> callback){
                // manage_user_id is a boxed Integer, so a null can be passed through. The menu
                // reply decodes into MenuBean.
                iRetrofit.appMenu_findAppMenuByUserid("JSESSIONID="+JSESSIONID,manage_user_id)
                        .enqueue(callback);
            }

}
