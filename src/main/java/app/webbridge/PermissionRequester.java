/*
 * Checks the listed runtime permissions in array order and asks the system for the first one not
 * yet granted, using that entry's request code. Once every entry is granted it writes a trace log
 * line instead, and any throwable raised along the way is swallowed.
 */
package app.webbridge;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.melvolin.untilyou.UntilYouMainActivity;

public class PermissionRequester
{
	/**
	 * Assigned in the static block, so it is non-null as soon as the class is loaded.
	 */
	public static PermissionRequester instance = null;
	
	public static class PermissionEntry
	{
		public String permission;
		public int requestCode;
		public PermissionEntry(String permission, String explain, int requestCode)
		{
			this.permission = permission;
			this.requestCode = requestCode;
		}
	}
	
	/**
	 * Order matters: phone state (code 101) is asked before storage (code 102). Each call asks for
	 * one permission at most, so a later call is needed to reach the next missing one.
	 */
	public PermissionEntry[] permissions = new PermissionEntry[] {
		new PermissionEntry(Manifest.permission.READ_PHONE_STATE, "我们需要读取手机信息的权限来标识您的身份", 101),
		new PermissionEntry(Manifest.permission.WRITE_EXTERNAL_STORAGE, "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", 102)
	};
	
	static
	{
		instance = new PermissionRequester();
	}
	
	public void requestPermissions(Activity context)
	{
		try
		{
			// asks for the first missing permission only
			for(PermissionEntry pe : permissions)
			{
				int permissionCheck = context.checkSelfPermission(pe.permission);
				if(permissionCheck == PackageManager.PERMISSION_GRANTED)
					continue;
				context.requestPermissions(new String[]{pe.permission}, pe.requestCode);
				return;
			}
				
			UntilYouMainActivity.traceLog("申请权限成功");
			if(UntilYouMainActivity.instance.controller.getCurrentState() != null)
			{
				UntilYouMainActivity.instance.controller.getCurrentState();
			}
		}
		catch(Throwable t)
		{
			// failures while requesting permissions are ignored
		}
	}
}
