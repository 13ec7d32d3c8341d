/*
 * Holds the version numbers and the fixed string values of an XML request and response vocabulary
 * as public compile-time constants, grouped by name prefix. The class has no methods and no state;
 * callers refer to the constants directly. Every field is a static final String or int set from a
 * literal, so the Java compiler inlines each value into the classes that use it. A changed value
 * therefore reaches a user class only after that class is recompiled.
 */
package com.pelvaro.wing.core.xmlclient.transactions;

public class NFuseDtd
{
	/**
	 * Major and minor parts of the version, 5 and 1, read together as 5.1.
	 */
	public static final int currentVersionMajor	= 5;
	public static final int currentVersionMinor	= 1;

	/**
	 * Address type tokens are lowercase and hyphen-joined; each port-bearing variant appends -port
	 * to a base type, e.g. dot becomes dot-port and dns becomes dns-port.
	 */
	public static final String	Addresstype_no_change	= "no-change";
	public static final String	Addresstype_dot	= "dot";
	public static final String	Addresstype_dns	= "dns";
	public static final String	Addresstype_dot_port	= "dot-port";
	public static final String	Addresstype_dns_port	= "dns-port";
	public static final String	Addresstype_port	= "port";
	public static final String	Addresstype_uri	= "uri";

	/**
	 * Boolean settings here and below are the lowercase strings true and false rather than Java
	 * booleans, so a parsed value matches only the exact text; several groups repeat the same pair
	 * under different names.
	 */
	public static final String	AppOnDesktop_value_true	= "true";
	public static final String	AppOnDesktop_value_false	= "false";

	public static final String	AppInStartmenu_value_true	= "true";
	public static final String	AppInStartmenu_value_false	= "false";

	/**
	 * Capability tokens, lowercase and hyphen-joined like most groups in this class.
	 */
	public static final String	CapabilityId_separate_credentials_validation	= "separate-credentials-validation";
	public static final String	CapabilityId_launch_reference	= "launch-reference";
	public static final String	CapabilityId_integrated_authentication	= "integrated-authentication";
	public static final String	CapabilityId_rade_session_proxy	= "rade-session-proxy";

	/**
	 * A single asterisk, unlike the word token all used in the ClientType, ServerType and
	 * DesiredDetails groups.
	 */
	public static final String	CGPAddress_wildcard	= "*";

	public static final String	ClientType_ica30	= "ica30";
	public static final String	ClientType_rade	= "rade";
	public static final String	ClientType_rdp	= "rdp";
	public static final String	ClientType_viewsoft	= "viewsoft";
	public static final String	ClientType_content	= "content";
	/**
	 * ClientType_all, ServerType_all and DesiredDetails_all hold equal literals, and Java interns
	 * string literals, so all three refer to the same String object.
	 */
	public static final String	ClientType_all	= "all";

	public static final String	ConnectionType_tcp	= "tcp";
	public static final String	ConnectionType_ssl	= "ssl";
	public static final String	ConnectionType_socks	= "socks";
	public static final String	ConnectionType_http_tunnel	= "http-tunnel";

	/**
	 * The credential, domain and MPS error type groups use uppercase values, unlike most groups,
	 * so an equals test against a lowercase form of these would not match.
	 */
	public static final String	Credentials_type_upn	= "UPN";
	public static final String	Credentials_type_sam	= "SAM";
	public static final String	Credentials_type_sid	= "SID";

	/**
	 * DataType_value_app and AppDataType_app hold the same string app, so the value alone does not
	 * show which of the two groups it belongs to.
	 */
	public static final String	DataType_value_app	= "app";
	public static final String	DataType_value_server	= "server";

	public static final String	AppDataType_app	= "app";
	public static final String	AppDataType_session	= "session";

	/**
	 * Detail selectors include all alongside the individual detail names, so all is simply one
	 * more value in this set.
	 */
	public static final String	DesiredDetails_defaults	= "defaults";
	public static final String	DesiredDetails_icon	= "icon";
	public static final String	DesiredDetails_accessList	= "access-list";
	public static final String	DesiredDetails_fileType	= "file-type";
	public static final String	DesiredDetails_radeOfflineMode	= "rade-offline-mode";
	public static final String	DesiredDetails_permissions	= "permissions";
	public static final String	DesiredDetails_all	= "all";

	public static final String	DesiredInfo_userIdentity	= "user-identity";

	public static final String	Domain_type_NT	= "NT";
	public static final String	Domain_type_NDS	= "NDS";
	public static final String	Domain_type_UNIX	= "UNIX";

	public static final String	Encryption_basic	= "basic";
	public static final String	Encryption_rc5_login	= "rc5-login";
	public static final String	Encryption_rc5_40	= "rc5-40";
	public static final String	Encryption_rc5_56	= "rc5-56";
	public static final String	Encryption_rc5_128	= "rc5-128";
	/**
	 * Encryption_SSL is uppercase while the other encryption names are lowercase; the minimum pair
	 * below is the true and false strings, separate from those names.
	 */
	public static final String	Encryption_SSL	= "SSL";
	public static final String	Encryption_minimum_true	= "true";
	public static final String	Encryption_minimum_false	= "false";

	/**
	 * Error ids are lowercase hyphenated tokens kept in alphabetical order; they differ from
	 * camel-case ids such as ServerReadError, which ParsedTransaction tests on a WireException.
	 */
	public static final String	ErrorId_account_disabled	= "account-disabled";
	public static final String	ErrorId_account_locked_out	= "account-locked-out";
	public static final String	ErrorId_active_session_limit_reached	= "active-session-limit-reached";
	public static final String	ErrorId_bad_request	= "bad-request";
	public static final String	ErrorId_connection_refused	= "connection-refused";
	public static final String	ErrorId_disallowed	= "disallowed";
	public static final String	ErrorId_expired_credentials	= "expired-credentials";
	public static final String	ErrorId_failed_credentials	= "failed-credentials";
	public static final String	ErrorId_host_unreachable	= "host-unreachable";
	public static final String	ErrorId_invalid_logon_hours	= "invalid-logon-hours";
	public static final String	ErrorId_mfserver_overloaded	= "mfserver-overloaded";
	public static final String	ErrorId_must_change_credentials	= "must-change-credentials";
	public static final String	ErrorId_no_alt_address	= "no-alt-address";
	public static final String	ErrorId_no_available_workstation	= "no-available-workstation";
	public static final String	ErrorId_no_server	= "no-server";
	public static final String	ErrorId_not_found	= "not-found";
	public static final String	ErrorId_not_licensed	= "not-licensed";
	public static final String	ErrorId_not_trusted	= "not-trusted";
	public static final String	ErrorId_parser_error	= "parser-error";
	public static final String	ErrorId_retry_required	= "retry-required";
	public static final String	ErrorId_service_unavailable	= "service-unavailable";
	public static final String	ErrorId_sid_enumeration_denied	= "sid-enumeration-denied";
	public static final String	ErrorId_sid_enumeration_failed	= "sid-enumeration-failed";
	public static final String	ErrorId_ticketing_disabled	= "ticketing-disabled";
	public static final String	ErrorId_unspecified	= "unspecified";
	public static final String	ErrorId_unsupported_address_type	= "unsupported-address-type";
	public static final String	ErrorId_unsupported_client_type	= "unsupported-client-type";
	public static final String	ErrorId_version_mismatch	= "version-mismatch";
	public static final String	ErrorId_workstation_in_maintenance	= "workstation-in-maintenance";

	public static final String	IconFormat_raw	= "raw";

	public static final String	MPSError_type_IMA	= "IMA";
	public static final String	MPSError_type_MFU	= "MFU";

	public static final String	Flags_alt_addr	= "alt-addr";
	public static final String	Flags_no_load_bias	= "no-load-bias";

	/**
	 * Password encoding tokens, all lowercase with no separators.
	 */
	public static final String	Password_encoding_cleartext	= "cleartext";
	public static final String	Password_encoding_ctx1	= "ctx1";
	public static final String	Password_encoding_rsa56	= "rsa56";
	public static final String	Password_encoding_rsa128	= "rsa128";

	public static final String	PermissionId_machine_poweroff	= "machine-poweroff";

	public static final String	RemedyHint_restart_desktop	= "restart-desktop";

	public static final String	Settings_appisdisabled_true	= "true";
	public static final String	Settings_appisdisabled_false	= "false";

	public static final String	Settings_appisdesktop_true	= "true";
	public static final String	Settings_appisdesktop_false	= "false";

	public static final String	FileType_isdefault_true	= "true";
	public static final String	FileType_isdefault_false	= "false";

	public static final String	FileType_overwrite_true	= "true";
	public static final String	FileType_overwrite_false	= "false";

	/**
	 * The two traversal scope tokens, onelevel and subtree.
	 */
	public static final String	Scope_traverse_onelevel	= "onelevel";
	public static final String	Scope_traverse_subtree	= "subtree";

	public static final String	ServerType_win32	= "win32";
	public static final String	ServerType_videoframe	= "videoframe";
	public static final String	ServerType_x	= "x";
	public static final String	ServerType_java	= "java";
	public static final String	ServerType_viewsoft	= "viewsoft";
	public static final String	ServerType_all	= "all";

	public static final String	ShowPasswordExpiryWarning_value_true	= "true";
	public static final String	ShowPasswordExpiryWarning_value_false	= "false";

	/**
	 * The sound and video groups share the same four values, none, basic, true and false, so one
	 * literal matches either group.
	 */
	public static final String	SoundType_none	= "none";
	public static final String	SoundType_basic	= "basic";
	public static final String	SoundType_minimum_true	= "true";
	public static final String	SoundType_minimum_false	= "false";

	public static final String	VideoType_none	= "none";
	public static final String	VideoType_basic	= "basic";
	public static final String	VideoType_minimum_true	= "true";
	public static final String	VideoType_minimum_false	= "false";

	/**
	 * Window type tokens; pixels and percent name units while seamless and fullscreen name modes.
	 */
	public static final String	WinType_pixels	= "pixels";
	public static final String	WinType_percent	= "percent";
	public static final String	WinType_seamless	= "seamless";
	public static final String	WinType_fullscreen	= "fullscreen";
	
	/**
	 * RadeOfflineMode_none has the same text as SoundType_none and VideoType_none.
	 */
	public static final String  RadeOfflineMode_none               = "none";
	public static final String  RadeOfflineMode_immediate          = "immediate";
	public static final String  RadeOfflineMode_launch             = "launch";

	/**
	 * The streaming license types append -streaming to the online and offline base values.
	 */
	public static final String  RadeLicenseType_online             = "online";
	public static final String  RadeLicenseType_offline            = "offline";
	public static final String  RadeLicenseType_online_streaming   = "online-streaming";
	public static final String  RadeLicenseType_offline_streaming  = "offline-streaming";
}
