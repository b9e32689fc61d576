package com.zennora.set;

/**
 * One APN profile of the router (one apn block of mark_set_net.w.xml or mark_m_apn.xml). A value
 * the reply leaves out stays empty; the router writes "-" for an empty value.
 */
public class ApnEntry {

	public String name = "";
	public String user = "";
	public String password = "";
	public String apn = "";
	public String number = "";

}
