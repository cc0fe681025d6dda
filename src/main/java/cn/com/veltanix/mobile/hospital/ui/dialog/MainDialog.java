/*
 * Static helpers for the app's user feedback: error alerts, toasts, the about and exit dialogs,
 * and one shared progress dialog. The progress dialog lives in a single static field.
 * showProgressDialog gets it through getProDialog, sets the message and shows it.
 * closeProgressDialog dismisses it and clears the field, so each show is paired with a later close
 * and the next show builds a fresh dialog. onCreateDialog maps the DIALOG_ ids to the builder
 * methods below.
 */
package cn.com.veltanix.mobile.hospital.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.oasis.evolution1.mobile.comm.StringUtil;

import java.util.Map;

public class MainDialog {
	
	public  static final int DIALOG_ABOUTUS = 1;
	public  static final int DIALOG_EXIT = 2;
	public  static final int DIALOG_CONFIGS_EDIT_IP = 3;
	public  static final int DIALOG_CONFIGS_EDIT_PORT = 4;
	public  static final int DIALOG_CONFIGS_EDIT_FONTSIZE = 5;
	public  static final int DIALOG_CONFIGS_EDIT_CLEARMODE = 6;
	public  static final int DIALOG_USERLOGIN = 7;
	
	/**
	 * Shared by every caller and only one is tracked at a time, so a close from any screen
	 * dismisses whichever progress dialog was shown last.
	 */
	private static ProgressDialog proDialog;

	/**
	 * 显示系统错误提示信息
	 * @param context
	 * @param content
	 */
	public static void showError(Context context, String content) {
		// A fixed retry suffix is appended to content, so callers pass only the error text. The
		// null button listener still closes the alert when tapped.
		new AlertDialog.Builder(context).setTitle("错误提示")
		.setMessage(content+",请重试！").setPositiveButton("确定", null)
		.show();
	}
	
	/**
	 * 显示处理进度框
	 * @param context
	 * @param content
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context, String content) {
		ProgressDialog pd = getProDialog(context);
		pd.setMessage(content);
		pd.show();
		// The dialog is returned so callers can attach listeners, such as the cancel listener
		// DoctorInforActivity uses to finish itself.
		return pd;
    }
	
	/**
	 * 关闭处理进度框
	 */
	public static void closeProgressDialog() {
		if (proDialog!= null) {
			proDialog.dismiss();
			// Clearing the field makes the next getProDialog create a new dialog instead of
			// handing back the dismissed one.
			proDialog = null;
		}
    }
	
	/**
	 * 显示长Toast
	 * @param context
	 * @param content
	 */
	public static void showMsgLong(Context context, String content) {
	    Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示短Toast
	 * @param context
	 * @param content
	 */
	public static void showMsgShort(Context context, String content) {
	    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	public static ProgressDialog getProDialog(Context context) {
	    // The dialog is reused only while its owner is this same context. A non-Activity context
	    // is never set as owner, so getOwnerActivity() stays null, never equals it, and every call
	    // builds a new dialog.
	    if (proDialog== null || proDialog.getOwnerActivity() != context) {
	    	proDialog= new ProgressDialog(context);
	    	if (context instanceof Activity) {
	    		proDialog.setOwnerActivity((Activity) context);
	    	}
	    }
	    return proDialog;
	}

	public static Dialog onCreateDialog(int id, Context context, Resources resources, ConfigsParam configs, Map cdp) {
		Dialog dialog = null;
		// Only DIALOG_ABOUTUS and DIALOG_EXIT are built here; any other id returns null.
		switch(id) {
		case DIALOG_ABOUTUS:
			dialog = buildDialogAboutUs(context, resources, cdp);
			break;
		case DIALOG_EXIT:
			dialog = buildDialogExit(context, resources, cdp);
			break;
		}
		return dialog;
	}

	
	public static AlertDialog buildDialogAboutUs(Context context, Resources resources, Map cdp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.alert_dialog_icon_aboutus);
		builder.setTitle(R.string.dialog_dialog1_title);
		// The message resource is passed through StringUtil.parseTxtFormat with the "<br>" marker
		// before it is set.
		builder.setMessage(StringUtil.parseTxtFormat(resources.getString(R.string.dialog_dialog1_msg), "<br>"));
		builder.setPositiveButton(R.string.dialog_alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	public static AlertDialog buildDialogExit(final Context context, Resources resources, Map cdp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.alert_dialog_icon_exit);
		builder.setTitle("提示");
		builder.setMessage(R.string.dialog_dialog2_title);
		builder.setPositiveButton(R.string.dialog_alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The cast requires context to be an Activity. Confirming finishes that activity,
				// while the negative button only dismisses the dialog.
				Activity activity = (Activity) context;
				activity.finish();
			}
		});
		builder.setNegativeButton(R.string.dialog_alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
