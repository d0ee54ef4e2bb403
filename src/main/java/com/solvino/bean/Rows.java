/*
 * A flat data holder for one record of many kinds: users, grain depots, companies, news, app
 * versions, sale appointments, prices and regional totals, all read back through getters. Most
 * fields are Strings, plus one Integer, two doubles, a list of maps and a single map. Most getters
 * return the field unchanged. getGrade turns a grade code into a label, and the effective, lxdh
 * and zyprice getters pass their values through DataUtil.dealNull. Fields are declared both at the
 * top and at the bottom of the class body, and Java treats both groups alike.
 */
package com.solvino.bean;

import com.solvino.util.DataUtil;

import java.util.List;
import java.util.Map;

/**
 * Every field starts as null, or 0.0 for the two doubles, until it is assigned. Only eleven fields
 * have setters here: userid, apprasise, viewcounts, newsid, string, hgsbsl, hgnl, userpic, issent,
 * cityname2 and cityid2. The rest can only be read through this class.
 */
public class Rows {
	
	/**
	 * Boxed Integer rather than int, so getUserid can return null. Unboxing it into an int at a
	 * call site then throws a NullPointerException.
	 */
	private Integer userid;
	private String apprasise;
	private String message;
	private String viewcounts;
	private String newsid;
	private String string;	   
	private String keyid;
	public String getKeyid() {
		return keyid;
	}

	private String hgsbsl;
	private String hgnl;
	private String userpic;
	private String issent;
	private String cityname2;
	private String cityid2;
	private String companyname;
	private String companyid;
	private String kdmc;
	private String graindepotid;
	private String username;
	private String password;
	private String  realname;
	private String telphone;
	private String grainarea;
	private String address;
	private String provinceid;
	private String cityid;
	private String countyid;
	private String provincename;
	private String cityname;
	private String countyname;
	private String subject;
	private String isup;
	private String uptimestr;
	private String typename;
	private String typecode;
	private String content;
	private String author;
	private String newscatestr;
	private String newscate;
	private String      apptype;
	private String             version;
	private String            versioninfo;
	
	private String appsize;
	private String url;
	private String grade;
	private String djia;
	private String jszl;
	private String kliang;
	private String zliang;
	private String zjia;
	private String grainname;
	private String appweight;
	private String appselltimestr;
	private String userphone;
	private String reason;
	private String appstatus;
	private String appointmentid;
	private String comptypename;
	private String count;
	private String zdmj;
	private String sjcr;
	private String shjcr;
	private String yxcr;
	private String quantity;
	private String comptypeid;
	private String compnaturename;
	/**
	 * These are the only primitive numeric fields. An unset value reads back as 0.0 and cannot be
	 * told apart from a real zero, unlike the String fields, which read back as null.
	 */
	private double cfzcr;
	private double ygzcr;
	private String xxdz;;
	private String effective;
	private String lxdh;
	private String zyprice;
	private String condition;
	private String qywd;
	private String qyjd;
	private String tssgflag;
	private String spflag;
	private String areaname;
	private String flag;
	/**
	 * getList hands back this same list reference, so anything a caller adds or removes changes
	 * the list held by this object.
	 */
	private List<Map<String,Object>> list;
	private String provinceflag;
	private String zygongying;
	private String zyxuqiu;
	private String kdqmpath;
		
		public Integer getUserid() {
			return userid;
		}

		public void setUserid(Integer userid) {
			this.userid = userid;
		}

	public String getZygongying() {
		return zygongying;
	}
	public String getZyxuqiu() {
		return zyxuqiu;
	}


	public String getKdqmpath() {
		return kdqmpath;
	}

	/**
	 * Returns the map declared near the end of the class. The caller gets the live reference, not
	 * a snapshot.
	 */
	public Map<String, Object> getGraindepot() {
		return graindepot;
	}


	public String getApprasise() {
		return apprasise;
	}



	public void setApprasise(String apprasise) {
		this.apprasise = apprasise;
	}

	public String getViewcounts() {
		return viewcounts;
	}

	public void setViewcounts(String viewcounts) {
		this.viewcounts = viewcounts;
	}


	public String getNewsid() {
		return newsid;
	}


	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}


	public String getString() {
		return string;
	}


	public void setString(String string) {
		this.string = string;
	}


	public String getHgsbsl() {
		return hgsbsl;
	}


	public void setHgsbsl(String hgsbsl) {
		this.hgsbsl = hgsbsl;
	}


	public String getHgnl() {
		return hgnl;
	}


	public void setHgnl(String hgnl) {
		this.hgnl = hgnl;
	}


	public String getUserpic() {
		return userpic;
	}


	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}


	public String getIssent() {
		return issent;
	}


	public void setIssent(String issent) {
		this.issent = issent;
	}


	public String getCityname2() {
		return cityname2;
	}


	public void setCityname2(String cityname2) {
		this.cityname2 = cityname2;
	}


	public String getCityid2() {
		return cityid2;
	}


	public void setCityid2(String cityid2) {
		this.cityid2 = cityid2;
	}


	public String getCompanyname() {
		return companyname;
	}
	public String getCompanyid() {
		return companyid;
	}
	public String getKdmc() {
		return kdmc;
	}


	public String getGraindepotid() {
		return graindepotid;
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	public String getRealname() {
		return realname;
	}
	public String getTelphone() {
		return telphone;
	}
	public String getGrainarea() {
		return grainarea;
	}
	public String getAddress() {
		return address;
	}
	public String getProvinceid() {
		return provinceid;
	}
	public String getCityid() {
		return cityid;
	}
	public String getCountyid() {
		return countyid;
	}
	public String getProvincename() {
		return provincename;
	}
	public String getCityname() {
		return cityname;
	}
	public String getCountyname() {
		return countyname;
	}
	/**
	 * The field this getter reads is declared just below it. Method bodies may use instance fields
	 * declared anywhere in the class.
	 */
	public String getSubjecticon() {
		return subjecticon;
	}
	private String subjecticon ;
	public String getSubject() {
		return subject;
	}
	public String getIsup() {
		return isup;
	}
	public String getUptimestr() {
		return uptimestr;
	}
	public String getTypename() {
		return typename;
	}
	public String getTypecode() {
		return typecode;
	}
	public String getContent() {
		return content;
	}
	public String getAuthor() {
		return author;
	}
	public String getNewscatestr() {
		return newscatestr;
	}
	public String getNewscate() {
		return newscate;
	}
	
	public String getApptype() {
		return apptype;
	}
	public String getVersion() {
		return version;
	}
	public String getVersioninfo() {
		return versioninfo;
	}
	public String getAppsize() {
		return appsize;
	}
	public String getUrl() {
		return url;
	}
	/**
	 * Maps the stored code to a grade label by exact String.equals. For example, "3" gives "三等"
	 * and "5" gives "五等". Any other non-null value, such as "6", "01", " 1" or an empty string,
	 * falls through to "等外". A null grade gives an empty string.
	 */
	public String getGrade() {
		// The null check must come first, because calling equals on a null grade would throw a
		// NullPointerException.
		if(grade!=null){
		if (grade.equals("1")) {
			return "一等";
		} else
		if (grade.equals("2")) {
			return "二等";
		} else
		if (grade.equals("3")) {
			return "三等";
		} else
		if (grade.equals("4")) {
			return "四等";
		} else
		if (grade.equals("5")) {
			return "五等";
		} else{
		return "等外";
		}
		}else{
			return "";
		}
		
	}
	public String getDjia() {
		return djia;
	}
	public String getJszl() {
		return jszl;
	}
	public String getKliang() {
		return kliang;
	}
	public String getZliang() {
		return zliang;
	}
	public String getZjia() {
		return zjia;
	}
	public String getGrainname() {
		return grainname;
	}
	public String getAppweight() {
		return appweight;
	}
	public String getAppselltimestr() {
		return appselltimestr;
	}
	public String getUserphone() {
		return userphone;
	}
	public String getReason() {
		return reason;
	}
	public String getAppstatus() {
		return appstatus;
	}
	/**
	 * Declared to return Object even though the field is a String, so callers get an Object and
	 * must cast it or call toString to use it as text.
	 */
	public Object getAppointmentid() {
		return appointmentid;
	}

	public String getComptypename() {
		return comptypename;
	}
	public String getCount() {
		return count;
	}
	public String getZdmj() {
		return zdmj;
	}
	public String getSjcr() {
		return sjcr;
	}
	public String getShjcr() {
		return shjcr;
	}
	public String getYxcr() {
		return yxcr;
	}
	public String getQuantity() {
		return quantity;
	}
	public String getComptypeid() {
		return comptypeid;
	}
	public String getCompnaturename() {
		return compnaturename;
	}
	public double getCfzcr() {
		return cfzcr;
	}
	public double getYgzcr() {
		return ygzcr;
	}
	public String getXxdz() {
		return xxdz;
	}

	/**
	 * Unlike the plain getters, this one and the next two return the raw field only after
	 * DataUtil.dealNull has processed it. Callers get whatever that helper makes of a null or
	 * other value.
	 */
	public String getEffective() {
		return DataUtil.dealNull(effective);
	}
	public String getLxdh() {
		return DataUtil.dealNull(lxdh);
	}
	public String getZyprice() {
		return DataUtil.dealNull(zyprice);
	}
	public String getCondition() {
		return condition;
	}
	public String getMessage() {
		return message;
	}
	public String getQywd() {
		return qywd;
	}
	
	public String getQyjd() {
		return qyjd;
	}
	public String getTssgflag() {
		return tssgflag;
	}

	public String getGrainid() {
		return grainid;
	}
	public String getGraingrade() {
		return graingrade;
	}
	public String getPrice() {
		return price;
	}

	public String getCreatetimestr() {
		return createtimestr;
	}
	public String getSocialtotal() {
		return socialtotal;
	}
	public String getSocialgengdao() {
		return socialgengdao;
	}
	public String getSocialshandao() {
		return socialshandao;
	}
	public String getNationaltotal() {
		return nationaltotal;
	}
	public String getNationalgengdao() {
		return nationalgengdao;
	}
	public String getNationalshandao() {
		return nationalshandao;
	}
	public String getDfgyqyshangpin() {
		return dfgyqyshangpin;
	}
	public String getDfgyqygengdao() {
		return dfgyqygengdao;
	}
	public String getDfgyqyshandao() {
		return dfgyqyshandao;
	}

	public String getGengdaominprice() {
		return gengdaominprice;
	}
	public String getGengdaomaxprice() {
		return gengdaomaxprice;
	}
	public String getShandaominprice() {
		return shandaominprice;
	}
	public String getShandaomaxprice() {
		return shandaomaxprice;
	}
	public String getSpflagcity() {
		return spflagcity;
	}
	public String getAreaname() {
		return areaname;
	}

	public String getFlag() {
		return flag;
	}
	public List<Map<String, Object>> getList() {
		return list;
	}

	public String getProvinceflag() {
		return provinceflag;
	}

	
	public String getSpflagcounty() {
		return spflagcounty;
	}

	public String getSpflag() {
		return spflag;
	}
	
	/**
	 * These fields back the getters above from getGrainid onward. They behave exactly like the
	 * fields declared at the top of the class.
	 */
	private String grainid;
	private String graingrade;
	private String dfgyqyshandao;
	private String dfgyqygengdao;
	private String dfgyqyshangpin;
	private String gengdaominprice;
	private String gengdaomaxprice;
	private String shandaominprice;
	private String shandaomaxprice;
	
	private String spflagcity;
	private String spflagcounty; 
 
	/**
	 * The only map-valued field. It is read through getGraindepot and has no setter in this class.
	 */
	private Map<String, Object> graindepot;
	private String price;
	
	private String nationaltotal;
	private String nationalgengdao;
	private String nationalshandao;

	private String socialtotal;
	private String socialshandao;
	private String socialgengdao;
	private String createtimestr;
}
