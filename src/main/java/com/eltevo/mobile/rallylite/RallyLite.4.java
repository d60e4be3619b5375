package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import java.util.Date;

public class RallyLite extends Activity {

/**
 * This is a static, process-wide flag that is off by default. Turning it on enables both logcat
 * output and file logging for every method below.
 */
public static boolean D = false; // Debug Control
	
	private boolean isFIRSTRUN = true;
	
	// Calendar vars
	private String addDelay = "00:00:00";
	private String RaceStartTime = "00:00:00";
	private long startrace = 0;
	private long timediff = 0;

	private String Hour = null;
	private String Minute = null;
	private String Second = null;

	/**
	 * These counters are shared by the delay dialog and the start-time dialog, and each dialog
	 * resets them when it opens. Only one of the dialogs should be open at a time.
	 */
	private int intTextHour = 0;
	private int intTextMinute = 0;
	private int intTextSecond = 0;

	private TextView textViewRaceStartTime;
	
	public static String curTimeFormat;
	public static String curRaceTime;

	public static boolean isDEBUG_FILE_LOG_OPENED = false;

	static DebugLog DLogFile = new DebugLog();
	
    public void showLicense() {
    	
    	// Log exec
    	if(D){    		
    		Log.e("MobileRallyLite", "++ showLicense ++");
    		if(isDEBUG_FILE_LOG_OPENED){
    			DLogFile.write(curTimeFormat, curRaceTime, "++ showLicense ++");    		
    		} 		
    	}
    	
		final Dialog dialogLicense = new Dialog(this);
		dialogLicense.setContentView(R.layout.license_view);
		dialogLicense.setTitle(R.string.strLicenseTitle);
		dialogLicense.setCancelable(true);

		Button bntLicenseAgree = (Button)dialogLicense.findViewById(R.id.bntLicenseAgree);
		Button bntLicenseNotAgree = (Button)dialogLicense.findViewById(R.id.bntLicenseNotAgree);
		
		// if button is clicked, close the custom dialog
		bntLicenseAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Log exec
				if(D){
					Log.e("MobileRallyLite", "++ showLicense: onClick Agree ++");
					if(isDEBUG_FILE_LOG_OPENED){
						DLogFile.write(curTimeFormat, curRaceTime, "++ showLicense onClick Agree ++");
					}
				}
				dialogLicense.dismiss();
				// The flag is cleared only when the user agrees. Cancelling the dialog by back
				// press leaves isFIRSTRUN true and keeps the activity running.
				isFIRSTRUN = false;
			}
			});
		
		// if button is clicked, finishing app
		bntLicenseNotAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Log exec
				if(D){
					Log.e("MobileRallyLite", "++ showLicense: onClick Finish ++");
					if(isDEBUG_FILE_LOG_OPENED){
						DLogFile.write(curTimeFormat, curRaceTime, "++ showLicense onClick Finish ++");
					}
				}
				// Declining the license closes the whole activity rather than only the dialog.
				RallyLite.this.finish();
			}
		});
		
		dialogLicense.show();
		
    }
    
    public void setRaceDelay(){

		// Log exec
		if(D){
			Log.e("MobileRallyLite", "++ setRaceDelay ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ setRaceDelay ++");
			}
		}
   
		final Dialog dialogDelay = new Dialog(this);
		dialogDelay.setContentView(R.layout.delay_view);
		dialogDelay.setTitle(R.string.strRaceDelayTitle);
		dialogDelay.setCancelable(true);

		// there are a lot of settings, for dialog.
		final EditText editTextHour = (EditText)dialogDelay.findViewById(R.id.editTextHour);
		final EditText editTextMinute = (EditText)dialogDelay.findViewById(R.id.editTextMinute);
		final EditText editTextSecond = (EditText)dialogDelay.findViewById(R.id.editTextSecond);
		
		// The delay dialog always opens at zero and does not show the delay set last time. The
		// counters below are reset to match the fields, because the +/- buttons change the
		// counters and then rewrite the field text from them.
		editTextHour.setText("0");
		editTextMinute.setText("0");
		editTextSecond.setText("0");
		
		intTextHour = Common.String2Int("0");
		intTextMinute = Common.String2Int("0");
		intTextSecond = Common.String2Int("0");
		
		Button bnthourplus = (Button)dialogDelay.findViewById(R.id.bnthourplus);
		Button bntminplus = (Button)dialogDelay.findViewById(R.id.bntminplus);
		Button bntsecplus = (Button)dialogDelay.findViewById(R.id.bntsecplus);
		
		Button bnthourminus = (Button)dialogDelay.findViewById(R.id.bnthourminus);
		Button bntminminus = (Button)dialogDelay.findViewById(R.id.bntminminus);
		Button bntsecminus = (Button)dialogDelay.findViewById(R.id.bntsecminus);
		
		Button btnSetClock = (Button)dialogDelay.findViewById(R.id.btnSetClock);
		Button btnCancelClock = (Button)dialogDelay.findViewById(R.id.btnCancelClock);
		
		final RadioButton radiobtnDecrease	= (RadioButton)dialogDelay.findViewById(R.id.radiobtnDecrease);
		
		bnthourplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each +/- button wraps around: hours cycle through 0-23 and minutes and seconds
				// through 0-59, for example 23 + 1 gives 0 and 0 - 1 gives 59. Changing the limits
				// here also changes the range that later goes to Date.setHours and the related
				// setters.
				if(intTextHour<23){
					intTextHour++;
					editTextHour.setText(Common.Int2String(intTextHour));
				} else {
					intTextHour = 0;
					editTextHour.setText(Common.Int2String(intTextHour));
				}	
			}
		});
		
		bntminplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextMinute<59){
					intTextMinute++;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				} else {
					intTextMinute = 0;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}	
			}
		});
		
		bntsecplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextSecond<59){
					intTextSecond++;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				} else {
					intTextSecond = 0;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}	
			}
		});
		
		bnthourminus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextHour>=1){
					intTextHour--;
					editTextHour.setText(Common.Int2String(intTextHour));
				} else {
					intTextHour = 23;
					editTextHour.setText(Common.Int2String(intTextHour));
				}	
			}
		});
		
		bntminminus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextMinute>=1){
					intTextMinute--;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				} else {
					intTextMinute = 59;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}	
			}
		});
		
		bntsecminus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextSecond>=1){
					intTextSecond--;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				} else {
					intTextSecond = 59;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}	
			}
		});
		
		btnSetClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The parts are joined without zero padding, so 1 h 5 min 9 s becomes "1:5:9",
				// unlike the "00:00:00" initial value. With the decrease option checked it becomes
				// "-1:5:9"; anything parsing addDelay must accept single digits and an optional
				// leading minus.
				addDelay = intTextHour+":"+intTextMinute+":"+intTextSecond;
				if(radiobtnDecrease.isChecked()) addDelay = "-"+addDelay;
				
				dialogDelay.dismiss();

			}
		});
		
		btnCancelClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelay.dismiss();
			}
		});
		
		dialogDelay.show();
	}
    
    public void setStartRaceTime(){

		// Log exec
		if(D){
			Log.e("MobileRallyLite", "++ setRaceTime ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ setRaceTime ++");
			}
		}
    			
		final Dialog dialogStartRaceTime = new Dialog(this);
		dialogStartRaceTime.setContentView(R.layout.clock_view);
		dialogStartRaceTime.setTitle(R.string.strRaceTimeTitle);
		dialogStartRaceTime.setCancelable(true);

		// there are a lot of settings, for dialog.
		final EditText editTextHour = (EditText)dialogStartRaceTime.findViewById(R.id.editTextHour);
		final EditText editTextMinute = (EditText)dialogStartRaceTime.findViewById(R.id.editTextMinute);
		final EditText editTextSecond = (EditText)dialogStartRaceTime.findViewById(R.id.editTextSecond);
		
		editTextHour.setText(Hour);
		editTextMinute.setText(Minute);
		editTextSecond.setText(Second);
		
		// The counters start from the Hour, Minute and Second strings, which are null unless
		// assigned elsewhere, so what Common.String2Int returns for null becomes the starting
		// value.
		intTextHour = Common.String2Int(Hour);
		intTextMinute = Common.String2Int(Minute);
		intTextSecond = Common.String2Int(Second);
		
		Button bnthourplus = (Button)dialogStartRaceTime.findViewById(R.id.bnthourplus);
		Button bntminplus = (Button)dialogStartRaceTime.findViewById(R.id.bntminplus);
		Button bntsecplus = (Button)dialogStartRaceTime.findViewById(R.id.bntsecplus);
		
		Button bnthourminus = (Button)dialogStartRaceTime.findViewById(R.id.bnthourminus);
		Button bntminminus = (Button)dialogStartRaceTime.findViewById(R.id.bntminminus);
		Button bntsecminus = (Button)dialogStartRaceTime.findViewById(R.id.bntsecminus);
		
		Button btnSetClock = (Button)dialogStartRaceTime.findViewById(R.id.btnSetClock);
		Button btnCancelClock = (Button)dialogStartRaceTime.findViewById(R.id.btnCancelClock);	
		
		bnthourplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextHour<23){
					intTextHour++;
					editTextHour.setText(Common.Int2String(intTextHour));
				} else {
					intTextHour = 0;
					editTextHour.setText(Common.Int2String(intTextHour));
				}	
			}
		});
		
		bntminplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextMinute<59){
					intTextMinute++;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				} else {
					intTextMinute = 0;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}	
			}
		});	
		
		bntsecplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextSecond<59){
					intTextSecond++;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				} else {
					intTextSecond = 0;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}	
			}
		});	
		
		bnthourminus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextHour>=1){
					intTextHour--;
					editTextHour.setText(Common.Int2String(intTextHour));
				} else {
					intTextHour = 23;
					editTextHour.setText(Common.Int2String(intTextHour));
				}	
			}
		});
		
		bntminminus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextMinute>=1){
					intTextMinute--;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				} else {
					intTextMinute = 59;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}	
			}
		});	
		
		bntsecminus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intTextSecond>=1){
					intTextSecond--;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				} else {
					intTextSecond = 59;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}	
			}
		});	
		
		btnSetClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								
				// for calendar purposes
				Date tmpDate = new Date();
				// The date part is taken from today's date, so startrace is today at the chosen
				// time. Seconds are set first and hours last; setting a field out of range would
				// roll the date, but the buttons keep each field within 0-23 or 0-59.
				tmpDate.setSeconds(intTextSecond);
				tmpDate.setMinutes(intTextMinute);
				tmpDate.setHours(intTextHour);
				
				// Milliseconds are not cleared and keep the value from new Date(), so startrace
				// can be up to 999 ms past the whole second shown.
				startrace = tmpDate.getTime(); 
				
				String strTextHour;
				// Each part is padded to two digits so RaceStartTime keeps the HH:MM:SS layout.
				// setRaceTime expects the same layout when it reads a typed time, using fixed
				// positions.
				if(intTextHour<10){
					strTextHour = "0"+intTextHour;
				} else {
					strTextHour = intTextHour+"";
				}			
				String strTextMinute;
				if(intTextMinute<10){
					strTextMinute = "0"+intTextMinute;
				} else {
					strTextMinute = intTextMinute+"";
				}	
				String strTextSecond;
				if(intTextSecond<10){
					strTextSecond = "0"+intTextSecond;
				} else {
					strTextSecond = intTextSecond+"";
				}	
				
				RaceStartTime = strTextHour+":"+strTextMinute+":"+strTextSecond;
				textViewRaceStartTime.setText(RaceStartTime);	
				
				dialogStartRaceTime.dismiss();

		    	// Log exec
		    	if(D){
		    		// This logs timediff, which is never assigned here, not the start time that
		    		// was just set.
		    		Log.e("MobileRallyLite", "++ setClock: "+timediff+" ++");
		    		if(isDEBUG_FILE_LOG_OPENED){
		    			DLogFile.write(curTimeFormat, curRaceTime, "++ setClock: "+timediff+" ++");
		    		}
		    	}					

			}
		});	
		
		btnCancelClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogStartRaceTime.dismiss();
			}
		});	
		
		dialogStartRaceTime.show();	

    }
    
    public void setRaceTime(){

		// Log exec
		if(D){
			Log.e("MobileRallyLite", "++ setRaceTime ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ setRaceTime ++");
			}
		}
    	 
	    AlertDialog.Builder alertRaceTime = new AlertDialog.Builder(this);   
	    alertRaceTime.setTitle(R.string.strRaceTimeTitle); 
	    alertRaceTime.setMessage(R.string.strRaceTimeMessage); 

	    final EditText inputTime = new EditText(this); 
	    alertRaceTime.setView(inputTime);

	    alertRaceTime.setPositiveButton(R.string.strset, new DialogInterface.OnClickListener() { 
	      @Override
		public void onClick(DialogInterface dialog, int whichButton) { 
	    	  Editable inTime = inputTime.getText(); 
		      String strTimeValue = inTime.toString();
		      // Only input of exactly 8 characters is applied, read as HH:MM:SS from fixed
		      // positions 0-2, 3-5 and 6-8; any other length is silently ignored and the previous
		      // start time is kept. The separators are never checked, so "12x34y56" is read the
		      // same as "12:34:56".
		      if(strTimeValue.length()==8){
			      // for calendar purposes
			      Date tmpDate = new Date();
			      // The substrings are passed to Common.String2Int unchecked, so whatever it
			      // returns for non-digit text is what gets set.
			      tmpDate.setSeconds(Common.String2Int(strTimeValue.substring(6, 8)));
			      tmpDate.setMinutes(Common.String2Int(strTimeValue.substring(3, 5)));
			      tmpDate.setHours(Common.String2Int(strTimeValue.substring(0, 2)));
			      startrace = tmpDate.getTime();    
			      
			      textViewRaceStartTime.setText(strTimeValue);			      
			      RaceStartTime = strTimeValue;
			    	// Log exec
			    	if(D){
			    		Log.e("MobileRallyLite", "++ setRaceTime: "+RaceStartTime+" ++");
			    		if(isDEBUG_FILE_LOG_OPENED){
			    			DLogFile.write(curTimeFormat, curRaceTime, "++ setRaceTime: "+RaceStartTime+" ++");
			    		}
			    	}		
		      }
	      } 
	    }); 

	    // Cancel does nothing, so startrace and RaceStartTime keep their previous values.
	    alertRaceTime.setNegativeButton(R.string.strcancel, new DialogInterface.OnClickListener() { 
	      @Override
		public void onClick(DialogInterface dialog, int whichButton) { 

	      } 
	    }); 

	    alertRaceTime.show(); 
    	
    }

}
