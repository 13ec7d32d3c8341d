package com.pelvaro.xml.NFuseProtocol;

/** The AppData element. */
public class AppData {
	public String type;
	public DataType DataType;
	public String InName;
	public String FName;
	public int SeqNo;
	public String ServerType;
	public String[] ClientType;
	public String RadeOfflineMode;
	public Details[] Details;
	public Permissions Permissions;
	public IconData[] IconData;
	public HostId HostId;
	public String SessionId;
}
