/*
 * Builds a dialog with one button per string in the given list; tapping a button passes that
 * button's list index to the registered Dialogcallback and then dismisses the dialog. The
 * constructor does all the setup, so show can be called right after it: it creates the window,
 * sizes it from the screen, adds the buttons and wires their click listeners. Call
 * setDialogCallback before any tap, because each listener calls the callback without a null check.
 */
package com.lantaria.homeshare.box;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MyDialog {
	Context context;
	Dialog dialog;
	LinearLayout buttonLayout;
	ListView listView;
	TextView titleTextView;
	Dialogcallback dialogcallback;
	int i;
	int j;
	public interface Dialogcallback
	{
		public void dialogdo(int position);
    }
	public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }
	
	public MyDialog(Context con, List<String> list) {
		context = con;
		dialog = new Dialog(context, R.style.fmdialog);
		dialog.setContentView(R.layout.dialog_download_file_warning);// 初始化视图
		Window dialogWindow = dialog.getWindow();
		// The window is a fixed fraction of the screen, cut to whole pixels: a 1920 by 1080 screen
		// gives a 622 by 587 window.
		dialogWindow.setLayout((int) (MagpieApplication.getScreenSize().x * 0.324), (int) (MagpieApplication.getScreenSize().y * 0.544));// 设置窗口大小
		
		titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleTextView.setText(R.string.download_device);
		
		buttonLayout = (LinearLayout) dialog.findViewById(R.id.lla);
		
		Resources resource =  context.getResources();
		
		// Buttons are made in list order, so button i reports list index i; an empty list gives a
		// dialog with no buttons.
		Button[] buttons = new Button[list.size()];
		for (i = 0; i < list.size(); i++ ) {
			buttons[i] = new Button(con);
			buttons[i].setText(list.get(i));
			buttons[i].setTextSize(23);
			ColorStateList csl = resource.getColorStateList(R.drawable.dialog_text_style);
			if(csl != null){
				buttons[i].setTextColor(csl);
			}
			buttons[i].setBackgroundResource(R.drawable.dialog_button_style);
			buttonLayout.addView(buttons[i]);
		}
		
		for (j = 0; j < buttons.length; j++) {
			// The tag gives each button its own index. j is a field and equals buttons.length once
			// this loop ends.
			buttons[j].setTag(j);
			buttons[j].setOnClickListener(new View.OnClickListener() {
				private int position;
				@Override
				public void onClick(View v) {
					position = (Integer) v.getTag();
					dialogcallback.dialogdo(position);
					// Dismissal comes after the callback returns, so the callback still runs while
					// the dialog is open.
					dismiss();
				}
			});
		}
	}
	public void setContent(ArrayAdapter<String> arrayAdapter) {
		listView.setAdapter(arrayAdapter);
	}
	public void show() {
		dialog.show();
	}
	public void hide() {
		dialog.hide();
	}
	public void dismiss() {
		dialog.dismiss();
	}
}
