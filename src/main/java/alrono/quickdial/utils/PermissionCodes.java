/*
 * Holds integer codes used to match permission and settings requests with their results. The enum
 * declares no constants, so it serves only as a namespace for static fields.
 */
package alrono.quickdial.utils;

public enum PermissionCodes 
{
	;// no instances, only a holder for codes
	
	final public static int PERMISSION_CALLBACK_CONSTANT = 100;
	final public static int REQUEST_PERMISSION_SETTING = 101;
	final public static int PERMISSION_REQUEST_CODE = 103;
	
	/**
	 * The HAVE_ fields are mutable statics that stay zero until a caller assigns them.
	 */
	public static int HAVE_PERMISSION_CODE_READ_CONTACTS;
	/**
	 * Each permission code pairs with the HAVE_ field above it. These codes run 1001 to 1006,
	 * apart from the 100 to 103 general codes.
	 */
	final public static int PERMISSION_CODE_READ_CONTACTS = 1001;	
	
	public static int HAVE_PERMISSION_CODE_CAMERA;
	final public static int PERMISSION_CODE_CAMERA = 1002;
	
	public static int HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE;
	final public static int PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1003;
	
	public static int HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE;
	final public static int PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1004;
	
	public static int HAVE_PERMISSION_CODE_CALL_PHONE;
	final public static int PERMISSION_CODE_CALL_PHONE = 1005;
	
	public static int HAVE_PERMISSION_CODE_INTERNET;
	final public static int PERMISSION_CODE_INTERNET = 1006;
}
