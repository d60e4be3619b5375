package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.Date;

public class RallyLite extends Activity {
	public static boolean    D = false;

    public static boolean isDEBUG_FILE_LOG_OPENED = false;
	static DebugLog DLogFile = new DebugLog(); 
	public static String curTimeFormat = null;
	public static String curRaceTime = null;

	/* for Special odometer setup */
	private TextView textViewW;
	/**
	 * Ratio of the current odometer to the bench distance; it is set only by setBenchLarge.
	 */
	private double W = 0.000;
	private DecimalFormat dfW = new DecimalFormat("0.000");
	private double wFactor = 0.000;
	private double odometerMeasured = 0.000;
	/**
	 * Milliseconds between the race clock set by the user and the device clock.
	 */
	private long timediff = 0;

	/* for Race clock setup */
	private String Hour = null;
	private String Minute = null;
	private String Second = null;
	/**
	 * Counters edited by the clock dialog; they are shared with the listeners and reseeded each
	 * time the dialog opens.
	 */
	private int intTextHour = 0;
	private int intTextMinute = 0;
	private int intTextSecond = 0;

	/* for Odometer setup */
	private int intTextUnit = 0;
	private int intTextTen = 0;
	private int intTextHundred = 0;
	private int intTextThousandUnit = 0;
	private int intTextThousandTen = 0;

    /* Digits typed on the keypad of the large bench dialog */
    class OdometerString{
    	String strOdometer = new String();
    	
    	public OdometerString(){
    		strOdometer = "";
    	}
    	
    	public void set(String odometer)
    	{
    		strOdometer = odometer;
    	}

    	public void add(String odometer)
    	{
    		strOdometer = strOdometer + odometer; 
    	}

    	public String get()
    	{
    		return strOdometer;
    	}
    	
    	/**
    	 * Removes the last typed digit and returns what remains. A single digit or an empty buffer
    	 * becomes empty, so repeated presses never fail.
    	 */
    	public String remove()
    	{
    		int len = strOdometer.length();

    		if(len<2)
    		{
    			strOdometer = "";
    		}
    		else
    		{
    			len = len - 1;
    			String newodo = strOdometer.substring(0, len);
    			strOdometer = newodo;
    		}
    		
    		return strOdometer;
    	}
    	
    	public String clear()
    	{
    		strOdometer = "";
    		
    		return strOdometer;
    	}
    }
	
	public void setClock() {
		if(D){
			Log.e("MobileRallyLite", "++ setClock ++");
			if (isDEBUG_FILE_LOG_OPENED)
            {
                DLogFile.write(curTimeFormat, curRaceTime, "++ setClock ++");
            }
		}

		final Dialog dialogClock = new Dialog(RallyLite.this);
		dialogClock.setContentView(R.layout.clock_view);
		dialogClock.setTitle(R.string.strRaceClockTitle);
		// Back or an outside touch closes the dialog without applying the time, just as Cancel
		// does.
		dialogClock.setCancelable(true);
		
		final EditText editTextHour      = (EditText) dialogClock.findViewById(R.id.editTextHour);
		final EditText editTextMinute      = (EditText) dialogClock.findViewById(R.id.editTextMinute);
		final EditText editTextSecond      = (EditText) dialogClock.findViewById(R.id.editTextSecond);
		
		editTextHour.setText(Hour);
		editTextMinute.setText(Minute);
		editTextSecond.setText(Second);
	
		// Hour, Minute and Second are only read here. Setting the clock writes timediff and does
		// not update them, so the next dialog starts from the same strings.
		intTextHour = Common.String2Int(Hour);
		intTextMinute = Common.String2Int(Minute);
		intTextSecond = Common.String2Int(Second);
		
		final Button bnthourplus = (Button) dialogClock.findViewById(R.id.bnthourplus);
		final Button bntminplus = (Button) dialogClock.findViewById(R.id.bntminplus);
		final Button bntsecplus = (Button) dialogClock.findViewById(R.id.bntsecplus);
		final Button bnthourminus = (Button) dialogClock.findViewById(R.id.bnthourminus);
		final Button bntminminus = (Button) dialogClock.findViewById(R.id.bntminminus);
		final Button bntsecminus = (Button) dialogClock.findViewById(R.id.bntsecminus);
		final Button btnSetClock = (Button) dialogClock.findViewById(R.id.btnSetClock);
		final Button btnCancelClock = (Button) dialogClock.findViewById(R.id.btnCancelClock);
		
		bnthourplus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hours wrap around: 23 plus one gives 0.
				if(intTextHour<23)
				{
					intTextHour++;
					editTextHour.setText(Common.Int2String(intTextHour));
				}
				else
				{
					intTextHour = 0;
					editTextHour.setText(Common.Int2String(intTextHour));
				}
			}
		});
		
		bntminplus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Minutes wrap around: 59 plus one gives 0. There is no carry into the hour.
				if(intTextMinute<59)
				{
					intTextMinute++;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}
				else
				{
					intTextMinute = 0;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}
			}
		});
		
		bntsecplus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextSecond<59)
				{
					intTextSecond++;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}
				else
				{
					intTextSecond = 0;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}
				
			}
		});
		
		bnthourminus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hours wrap backwards: 0 minus one gives 23.
				if(intTextHour>=1)
				{
					intTextHour--;
					editTextHour.setText(Common.Int2String(intTextHour));
				}
				else
				{
					intTextHour = 23;
					editTextHour.setText(Common.Int2String(intTextHour));
				}
			}
		});
		
		bntminminus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Minutes wrap backwards: 0 minus one gives 59, and the hour is left unchanged.
				if(intTextMinute>=1)
				{
					intTextMinute--;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}
				else
				{
					intTextMinute = 59;
					editTextMinute.setText(Common.Int2String(intTextMinute));
				}
				
			}
		});
		
		bntsecminus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextSecond>=1)
				{
					intTextSecond--;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}
				else
				{
					intTextSecond = 59;
					editTextSecond.setText(Common.Int2String(intTextSecond));
				}
			}
		});
		
		btnSetClock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Date tmpDate = new Date();
				
				// tmpDate starts as now, and only the time-of-day fields are replaced. The date
				// and the current milliseconds are kept, so the difference is close to whole
				// seconds.
				tmpDate.setSeconds(intTextSecond);
				tmpDate.setMinutes(intTextMinute);
				tmpDate.setHours(intTextHour);
				
				/* Get the time difference */
				timediff = tmpDate.getTime() - System.currentTimeMillis();
				
				dialogClock.dismiss();
				
				if(D){
					Log.e("MobileRallyLite", "++ setClock: " + timediff + " ++");
					if (isDEBUG_FILE_LOG_OPENED)
		            {
		                DLogFile.write(curTimeFormat, curRaceTime, "++ setClock: " + timediff + " ++");
		            }
				}
			}
		});
		
		btnCancelClock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogClock.dismiss();
			}			
		});
		
		dialogClock.show();

	}

	public void setBenchLarge(final double currentODO) {
		if(D){
			Log.e("MobileRallyLite", "++ setBenchLarge ++");
			if (isDEBUG_FILE_LOG_OPENED)
            {
                DLogFile.write(curTimeFormat, curRaceTime, "++ setBenchLarge ++");
            }
		}
		// A new buffer is created for each dialog, so every bench entry starts empty.
		final OdometerString OdometerStringValue = new OdometerString();
	
		final Dialog dialogBench = new Dialog(RallyLite.this);
		dialogBench.setContentView(R.layout.bench_view_large);
		dialogBench.setTitle(R.string.strRaceBenchTitle);
		// Closing the dialog without Set leaves W, wFactor and the display unchanged.
		dialogBench.setCancelable(true);
		
		final EditText editTextBenchODO      = (EditText) dialogBench.findViewById(R.id.editTextBenchODO);
		final Button btnUnit0       = (Button) dialogBench.findViewById(R.id.btnUnit0);
		final Button btnUnit1       = (Button) dialogBench.findViewById(R.id.btnUnit1);
		final Button btnUnit2       = (Button) dialogBench.findViewById(R.id.btnUnit2);
		final Button btnUnit3      = (Button) dialogBench.findViewById(R.id.btnUnit3);
		final Button btnUnit4      = (Button) dialogBench.findViewById(R.id.btnUnit4);		
		final Button btnUnit5      = (Button) dialogBench.findViewById(R.id.btnUnit5);
		final Button btnUnit6      = (Button) dialogBench.findViewById(R.id.btnUnit6);
		final Button btnUnit7      = (Button) dialogBench.findViewById(R.id.btnUnit7);
		final Button btnUnit8      = (Button) dialogBench.findViewById(R.id.btnUnit8);
		final Button btnUnit9      = (Button) dialogBench.findViewById(R.id.btnUnit9);	
		
		final Button btnClear        = (Button) dialogBench.findViewById(R.id.btnClear);
		final Button btnRemove       = (Button) dialogBench.findViewById(R.id.btnRemove);
		
		final Button btnSetBench     = (Button) dialogBench.findViewById(R.id.btnSetBench);
		final Button btnCancelBench  = (Button) dialogBench.findViewById(R.id.btnCancelBench);	
		
		btnUnit0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("0");
				
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});

		btnUnit1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				OdometerStringValue.add("1");
				editTextBenchODO.setText(OdometerStringValue.get());					
			}
		});

		btnUnit2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("2");
				editTextBenchODO.setText(OdometerStringValue.get());
				
			}
		});	
		
		btnUnit3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("3");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});

		btnUnit4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("4");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});

		btnUnit5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("5");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});

		btnUnit6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("6");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});

		btnUnit7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("7");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});

		btnUnit8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("8");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
		
		btnUnit9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.add("9");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});	
		
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.clear();
				editTextBenchODO.setText(OdometerStringValue.get());
				
			}
		});	
		
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OdometerStringValue.remove();
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});	
		
		btnSetBench.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strbenchODO = OdometerStringValue.get();
				// The typed digits carry no decimal point of their own; SetDecimal is given 3
				// decimals before the string is parsed.
				strbenchODO = Common.SetDecimal(strbenchODO, 3);
				
				double benchODO = Common.String2Double(strbenchODO);
				/* Ratio between the current odometer and the bench distance */
				W = currentODO/benchODO;
				wFactor = benchODO/currentODO;
				// W is shown with three decimals before ComputeGPSData runs, so the display
				// matches the ratio it uses.
				textViewW.setText(dfW.format(W));
				ComputeGPSData();
				
				dialogBench.dismiss();
			}
		});

		btnCancelBench.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				dialogBench.dismiss();
			}
		});
		
		dialogBench.show();
	}

	public void setODO(final double currentODO) {
		if(D){
			Log.e("MobileRallyLite", "++ setBench ++");
			if (isDEBUG_FILE_LOG_OPENED)
		    {
				DLogFile.write(curTimeFormat, curRaceTime, "++ setBench ++");
		    }
		}

		// The pattern pads to at least two whole digits and exactly three decimals, so 5.2 formats
		// as "05.200".
		final DecimalFormat dfodobench = new DecimalFormat("00.000");
		final String strodobench = dfodobench.format(currentODO);

		final Dialog dialogBench = new Dialog(RallyLite.this);
		dialogBench.setContentView(R.layout.bench_view);
		dialogBench.setTitle(R.string.strRaceODOTitle);
		// Closing the dialog without Set leaves odometerMeasured unchanged.
		dialogBench.setCancelable(true);
		
		final EditText editTextUnit      = (EditText) dialogBench.findViewById(R.id.editTextUnit);
		final EditText editTextTen      = (EditText) dialogBench.findViewById(R.id.editTextTen);
		final EditText editTextHundred      = (EditText) dialogBench.findViewById(R.id.editTextHundred);
		final EditText editTextThousandUnit      = (EditText) dialogBench.findViewById(R.id.editTextThousandUnit);
		final EditText editTextThousandTen      = (EditText) dialogBench.findViewById(R.id.editTextThousandTen);
		
		/* Split the formatted odometer "00.000" into its digits */
		final String strUnit = strodobench.substring(5, 6);
		final String strTen = strodobench.substring(4, 5);
		final String strHundred = strodobench.substring(3, 4);
		final String strThousandUnit = strodobench.substring(1, 2);
		final String ThousandTen = strodobench.substring(0, 1);
		
		editTextUnit.setText(strUnit);
		editTextTen.setText(strTen);
		editTextHundred.setText(strHundred);
		editTextThousandUnit.setText(strThousandUnit);
		editTextThousandTen.setText(ThousandTen);
	
		// The counters are seeded from the digits shown, so the first plus or minus press steps
		// from the current odometer and not from a previous dialog's values.
		intTextUnit = Common.String2Int(strUnit);
		intTextTen = Common.String2Int(strTen);
		intTextHundred = Common.String2Int(strHundred);
		intTextThousandUnit = Common.String2Int(strThousandUnit);
		intTextThousandTen = Common.String2Int(ThousandTen);
		
		final Button btnUnitPlus = (Button) dialogBench.findViewById(R.id.btnUnitPlus);
		final Button btnTenPlus = (Button) dialogBench.findViewById(R.id.btnTenPlus);
		final Button btnHundredPlus = (Button) dialogBench.findViewById(R.id.btnHundredPlus);
		final Button btnThousandUnitPlus = (Button) dialogBench.findViewById(R.id.btnThousandUnitPlus);
		final Button btnThousandTenPlus = (Button) dialogBench.findViewById(R.id.btnThousandTenPlus);
		
		final Button btnUnitMinus = (Button) dialogBench.findViewById(R.id.btnUnitMinus);
		final Button btnTenMinus = (Button) dialogBench.findViewById(R.id.btnTenMinus);
		final Button btnHundredMinus = (Button) dialogBench.findViewById(R.id.btnHundredMinus);
		final Button btnThousandUnitMinus = (Button) dialogBench.findViewById(R.id.btnThousandUnitMinus);
		final Button btnThousandTenMinus = (Button) dialogBench.findViewById(R.id.btnThousandTenMinus);
		
		final Button btnSetBench     = (Button) dialogBench.findViewById(R.id.btnSetBench);
		final Button btnCancelBench  = (Button) dialogBench.findViewById(R.id.btnCancelBench);
		
		// Odometer digits stop at 9 and at 0 and never wrap or carry into the next digit, unlike
		// the clock fields.
		btnUnitPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextUnit<9)
				{
					intTextUnit++;
					editTextUnit.setText(Common.Int2String(intTextUnit));
				}
			}
		});

		btnTenPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextTen<9)
				{
					intTextTen++;
					editTextTen.setText(Common.Int2String(intTextTen));
				}				
			}
		});
		
		btnHundredPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextHundred<9)
				{
					intTextHundred++;
					editTextHundred.setText(Common.Int2String(intTextHundred));
				}
				
			}
		});
		
		btnThousandUnitPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextThousandUnit<9)
				{
					intTextThousandUnit++;
					editTextThousandUnit.setText(Common.Int2String(intTextThousandUnit));
				}
				
			}
		});
		
		btnThousandTenPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextThousandTen<9)
				{
					intTextThousandTen++;
					editTextThousandTen.setText(Common.Int2String(intTextThousandTen));
				}
				
			}
		});
		
		btnUnitMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextUnit>=1)
				{
					intTextUnit--;
					editTextUnit.setText(Common.Int2String(intTextUnit));
				}
			}
		});
		
		btnTenMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextTen>=1)
				{
					intTextTen--;
					editTextTen.setText(Common.Int2String(intTextTen));
				}
			}
		});
		
		btnHundredMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextHundred>=1)
				{
					intTextHundred--;
					editTextHundred.setText(Common.Int2String(intTextHundred));
				}
			}
		});
		
		btnThousandUnitMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextThousandUnit>=1)
				{
					intTextThousandUnit--;
					editTextThousandUnit.setText(Common.Int2String(intTextThousandUnit));
				}
			}
		});
		
		
		btnThousandTenMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(intTextThousandTen>=1)
				{
					intTextThousandTen--;
					editTextThousandTen.setText(Common.Int2String(intTextThousandTen));
				}
			}
		});
		
		btnSetBench.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The five counters are rebuilt as two whole digits and three decimals. Counters
				// of 1, 2, 3, 4 and 5 give "12.345".
				String strbenchODO = String.valueOf(intTextThousandTen) + String.valueOf(intTextThousandUnit) + "." +
									 String.valueOf(intTextHundred)     + String.valueOf(intTextTen)          + String.valueOf(intTextUnit);
				
				double benchODO = Common.String2Double(strbenchODO);
				// Only the stored measurement changes here; W and wFactor keep the values from the
				// last bench setup.
				odometerMeasured = benchODO;
				dialogBench.dismiss();

				if(D){
					Log.e("MobileRallyLite", "++ setBench: " + "ComputeGPSData" + " ++");
					if (isDEBUG_FILE_LOG_OPENED)
				    {
						DLogFile.write(curTimeFormat, curRaceTime, "++ setBench: " + "ComputeGPSData" + " ++");
				    }
				}

				ComputeGPSData();
			}
		});
		
		btnCancelBench.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBench.dismiss();
			}
		});
		
		dialogBench.show();
	}

}
