/*
 * Holds one schedule slot as mutable public fields, all set together by the constructor. The
 * constructor checks and defaults nothing, so null strings pass straight through to readers.
 */
package cn.com.veltanix.mobile.hospital.vo;

public class Worktime {
	//根据年月的天数 自增的int类型
	public int day;
	//0上午或1下午
	public int type;
	public String yuhao;
	//班次名称
	public String bcmc;
	//排班id
	public String pbid;
	//门诊、急诊、护理站
	public String jzrq;
	//编制科室代码
	public String bzksdm;
	//医生代码
	public String ysdm;
	//编制科室名称
	public String bzksmc;
	//医生名称
	public String ysmc;
	//A班、B班
	public String bcbm;
	//医院名称
	public String yymc;
	//号别
	public String ztbz;
	//是否挂号，如有则为挂号记录id，如null 则未挂
	public String hospid;
	/**
	 * Arguments are matched to fields only by position. The twelve String arguments sit next to
	 * each other, so swapping two of them still compiles, and callers must follow the declared
	 * order.
	 */
	public Worktime(int _day,int _type,String _yuhao,String _bcmc,
			String _pbid,String _jzrq,String _bzksdm,String _ysdm,
			String _bzksmc,String _ysmc,String _bcbm, String _yymc, String _ztbz,String _hospid){
		this.day = _day;
		this.type = _type;
		this.yuhao = _yuhao;
		this.bcmc = _bcmc;
		this.pbid = _pbid;
		this.jzrq = _jzrq;
		this.bzksdm = _bzksdm;
		this.ysdm = _ysdm;
		this.bzksmc = _bzksmc;
		this.ysmc = _ysmc;
		this.bcbm = _bcbm;
		this.yymc = _yymc;
		this.ztbz = _ztbz;
		this.hospid = _hospid;
	}
}
