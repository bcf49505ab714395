/*
 * Shows one app dialog at a time through a singleton bound to the context given to init, and
 * offers a static toast helper. init must run before getInstance, which returns null until then;
 * calling init again replaces the instance and its context. The alert and progress methods first
 * dismiss the dialog held in the dialog field, then store and show the new one, so hideDialog
 * closes the latest of them. showCustomDialog and createCustomDialog do not use the field and
 * leave dismissal to the caller.
 */
package com.talvitix.checkup.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.talvitix.checkup.R;

public class DialogHelper {

	private static DialogHelper instance;
	Dialog dialog;
	Context context;




	
	/**
	 * Holds the last toast so it can be cancelled before a new one is shown, which keeps long
	 * toasts from queueing.
	 */
	static Toast toast;
	
	public static void showToast(int resourceString, Context ctx)
	{
		if(toast != null)
			toast.cancel();
		
		toast = Toast.makeText(ctx, resourceString, Toast.LENGTH_LONG);
		toast.show();
	}


	public static void init(Context context){
		instance = new DialogHelper(context);
	}

	
	public static DialogHelper getInstance(){
		return instance;
	}


	
	public void hideDialog(){
		if (dialog!=null) {
			dialog.dismiss();
		}
	}


	
	public void showAlertDialog(String message){
		hideDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// A null or empty message falls back to the general error string.
		if (message!=null && message.length()>0){
			builder.setMessage(message);
		}
			else {
				builder.setMessage(R.string.general_error);
			}
		
		builder.setTitle("");
		builder.setPositiveButton(R.string.approve, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});

		dialog = builder.create();
		
		
		// Back presses and outside touches do not close the dialog; only the approve button does.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// An exception from show is printed and dropped, so a failed show does not reach the
		// caller.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Dialog showCustomDialog(View v){

		// This local variable shadows the field, so hideDialog does not close this dialog. The
		// caller must keep the returned reference to dismiss it.
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(v);
		
		
		try 
		{
			dialog.show();
		} catch (Exception e) 
		{
		}
		return dialog;
	}
	


	
	public static Dialog createCustomDialog(Context context, View v){
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(v);
		return dialog;
	}

	
	
	public void showAlertDialog(int message){
		hideDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle("");
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		
		// Unlike the String overload, this dialog stays cancelable and uses the accept label.
		// Failures in show are ignored without logging.
		dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
		}
		
	}

	
	public void showProgressDialog(){

		hideDialog();
		
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Stored in the shared field so that a later hideDialog or show call dismisses the
		// spinner.
		dialog = progressDialog;
		
		try {
			dialog.show();
		} catch (Exception e) {
			CustomLogger.log("DialogHelper exception = " + e.getMessage());
		}
		
	}

	
	private DialogHelper(Context context){
		this.context = context;
	}
}
