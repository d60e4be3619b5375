package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.text.DecimalFormat;

/*
 * Odometer and bench dialogs: setting the odometer, setting the bench value,
 * and adding to the odometer.
 */
public class RallyLite extends Activity {

    /**
     * Gates every debug message below. The file log is written only when this is set and
     * isDEBUG_FILE_LOG_OPENED is also true.
     */
    public static boolean D = false;
    public static boolean isDEBUG_FILE_LOG_OPENED = false;
    static DebugLog DLogFile = new DebugLog();
    public static String curTimeFormat;
    public static String curRaceTime;
	
    private TextView textViewW;
    /**
     * Ratio of the current odometer to the bench value, set only by the setBench confirm handler.
     * It is shown with three decimals through dfW.
     */
    private double W = 0;
    private DecimalFormat dfW = new DecimalFormat("0.000");
    
    /**
     * Inverse of W (bench over odometer). For example, odometer 10.200 and bench 10.000 give W
     * 1.020 and wFactor 0.980.
     */
    private double wFactor = 0;
    private double odometerMeasured = 0;
    private double odometeradd = 0;
    
    // setBench
    private int intTextUnit = 0;
    private int intTextTen = 0;
    private int intTextHundred = 0;
    private int intTextThousandUnit = 0;
    private int intTextThousandTen = 0;
    
    // Digits typed on the keypad dialogs
    class OdometerString{
    	/**
    	 * Starts empty, and only the dialog's digit buttons append to it, so it holds digits only.
    	 * The dot is never typed on the keypad.
    	 */
    	String strOdometer = "";
    	public void set(String strOdometer) {
    		this.strOdometer = strOdometer;
    	}
    	public void add(String strOdometer){
    		this.strOdometer = this.strOdometer + strOdometer;
    	}
    	public String get() {
    		return this.strOdometer;
    	}
    	// Drops the last digit
    	public String remove() {
    		// Empty or one-character text becomes "", so pressing Remove repeatedly on an empty
    		// entry is harmless.
    		int len;
    		
    		len = this.strOdometer.length();
    		if (len < 2) {
        		this.strOdometer = "";
    		}
    		else {
    			String newodo = this.strOdometer.substring(0, len-1);
        		this.strOdometer = newodo;
    		}
    		return this.strOdometer;
    	}
    	public String clear() {
    		this.strOdometer = "";
    		return this.strOdometer;
    	}
    }
    /**
     * Keypad dialog that sets odometerMeasured. A fresh OdometerString is created on each call, so
     * the entry always starts blank. Cancelling or dismissing leaves odometerMeasured unchanged.
     */
    public void setODOLarge(final double currentODO) {
    	
    	if (D) {
       		Log.e("MobileRallyLite", "++ setBenchLarge ++");   			
    		if (isDEBUG_FILE_LOG_OPENED) {
    			DLogFile.write(curTimeFormat, curRaceTime, "++ setBenchLarge ++");
    		}    		
    	}

		final OdometerString OdometerStringValue = new OdometerString();
		final Dialog dialogBench = new Dialog(this);
		
		dialogBench.setContentView(R.layout.bench_view_large);			
		dialogBench.setTitle(R.string.strRaceODOTitle);
		dialogBench.setCancelable(true);
		final EditText editTextBenchODO = (EditText) dialogBench.findViewById(R.id.editTextBenchODO);
    	Button btnUnit0 = (Button)dialogBench.findViewById(R.id.btnUnit0);
    	Button btnUnit1 = (Button)dialogBench.findViewById(R.id.btnUnit1);
    	Button btnUnit2 = (Button)dialogBench.findViewById(R.id.btnUnit2);
    	Button btnUnit3 = (Button)dialogBench.findViewById(R.id.btnUnit3);
    	Button btnUnit4 = (Button)dialogBench.findViewById(R.id.btnUnit4);
    	Button btnUnit5 = (Button)dialogBench.findViewById(R.id.btnUnit5);
    	Button btnUnit6 = (Button)dialogBench.findViewById(R.id.btnUnit6);
    	Button btnUnit7 = (Button)dialogBench.findViewById(R.id.btnUnit7);
    	Button btnUnit8 = (Button)dialogBench.findViewById(R.id.btnUnit8);
    	Button btnUnit9 = (Button)dialogBench.findViewById(R.id.btnUnit9);
    	Button btnClear = (Button)dialogBench.findViewById(R.id.btnClear);
    	Button btnRemove = (Button)dialogBench.findViewById(R.id.btnRemove);
    	Button btnSetBench = (Button)dialogBench.findViewById(R.id.btnSetBench);
    	Button btnCancelBench = (Button)dialogBench.findViewById(R.id.btnCancelBench);
    	btnUnit0.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("0");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit1.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("1");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit2.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("2");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit3.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("3");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit4.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("4");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit5.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("5");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit6.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("6");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit7.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("7");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit8.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("8");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit9.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("9");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnClear.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.clear();
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnRemove.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.remove();
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
		btnSetBench.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The typed digits go through Common.SetDecimal with 3 before parsing.
				String strbenchODO = Common.SetDecimal(OdometerStringValue.get(), 3);
				double benchODO = Common.String2Double(strbenchODO);
				// The new value must be stored before ComputeGPSData runs so that the
				// recomputation sees it. Dismissing happens last.
				odometerMeasured = benchODO;
				ComputeGPSData();
				dialogBench.dismiss();
			}
		});
		btnCancelBench.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialogBench.dismiss();
			}
		});
		dialogBench.show();
    }


    /**
     * Up/down digit editor that sets the bench value and derives W and wFactor from currentODO.
     * Only the confirm button changes W, wFactor and the displayed value.
     */
    public void setBench(final double currentODO) {
    	
    	if (D) {
       		Log.e("MobileRallyLite", "++ setBench ++");  	    	
    		if (isDEBUG_FILE_LOG_OPENED) {
    			DLogFile.write(curTimeFormat, curRaceTime, "++ setBench ++");
    		}    		
    	}
    	
    	// A fixed pattern puts each digit at a known index. For example, 12.345 formats as
    	// "12.345": indexes 0 and 1 are the whole part, 2 is the separator, and 3, 4 and 5 are the
    	// decimals.
    	DecimalFormat dfodobench = new DecimalFormat("00.000");
    	String strodobench = dfodobench.format(currentODO);
    	
		final Dialog dialogBench = new Dialog(this);
		
		dialogBench.setContentView(R.layout.bench_view);			
		dialogBench.setTitle(R.string.strRaceBenchTitle);
		dialogBench.setCancelable(true);
		final EditText editTextUnit = (EditText) dialogBench.findViewById(R.id.editTextUnit);
		final EditText editTextTen = (EditText) dialogBench.findViewById(R.id.editTextTen);
		final EditText editTextHundred = (EditText) dialogBench.findViewById(R.id.editTextHundred);
		final EditText editTextThousandUnit = (EditText) dialogBench.findViewById(R.id.editTextThousandUnit);
		final EditText editTextThousandTen = (EditText) dialogBench.findViewById(R.id.editTextThousandTen);
		
		// Split the "00.000" text into its single digits, skipping the separator
		String strUnit = strodobench.substring(5,6);
		String strTen = strodobench.substring(4, 5);
		String strHundred = strodobench.substring(3, 4);
		String strThousandUnit = strodobench.substring(1, 2);
		String ThousandTen = strodobench.substring(0, 1);
		
		editTextUnit.setText(strUnit);
		editTextTen.setText(strTen);
		editTextHundred.setText(strHundred);
		editTextThousandUnit.setText(strThousandUnit);
		editTextThousandTen.setText(ThousandTen);
		
		// The integer copies are what the buttons change. The EditTexts only mirror them, so text
		// typed directly into the fields is ignored on confirm.
		intTextUnit = Common.String2Int(strUnit);
		intTextTen = Common.String2Int(strTen);
		intTextHundred = Common.String2Int(strHundred);
		intTextThousandUnit = Common.String2Int(strThousandUnit);
		intTextThousandTen = Common.String2Int(ThousandTen);
    	
    	Button btnUnitPlus = (Button)dialogBench.findViewById(R.id.btnUnitPlus);
    	Button btnTenPlus = (Button)dialogBench.findViewById(R.id.btnTenPlus);
    	Button btnHundredPlus = (Button)dialogBench.findViewById(R.id.btnHundredPlus);
    	Button btnThousandUnitPlus = (Button)dialogBench.findViewById(R.id.btnThousandUnitPlus);
    	Button btnThousandTenPlus = (Button)dialogBench.findViewById(R.id.btnThousandTenPlus);
    	Button btnUnitMinus = (Button)dialogBench.findViewById(R.id.btnUnitMinus);
    	Button btnTenMinus = (Button)dialogBench.findViewById(R.id.btnTenMinus);
    	Button btnHundredMinus = (Button)dialogBench.findViewById(R.id.btnHundredMinus);
    	Button btnThousandUnitMinus = (Button)dialogBench.findViewById(R.id.btnThousandUnitMinus);
    	Button btnThousandTenMinus = (Button)dialogBench.findViewById(R.id.btnThousandTenMinus);
    	Button btnSetBench = (Button)dialogBench.findViewById(R.id.btnSetBench);
    	Button btnCancelBench = (Button)dialogBench.findViewById(R.id.btnCancelBench);
    	
    	// Each plus button stops at 9 and each minus button stops at 0. There is no carry or
    	// borrow into the next digit, so 09.999 plus one unit stays 09.999.
    	btnUnitPlus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextUnit < 9) {
					intTextUnit++;
					String strUnit = Common.Int2String(intTextUnit);
					editTextUnit.setText(strUnit);	
				}
			}
		});

    	btnTenPlus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextTen < 9) {
					intTextTen++;
					String strTen = Common.Int2String(intTextTen);
					editTextTen.setText(strTen);	
				}
			}
		});
    	
    	btnHundredPlus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextHundred < 9) {
					intTextHundred++;
					String strHundred = Common.Int2String(intTextHundred);
					editTextHundred.setText(strHundred);	
				}
			}
		});
    	
    	btnThousandUnitPlus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextThousandUnit < 9) {
					intTextThousandUnit++;
					String strThousandUnit = Common.Int2String(intTextThousandUnit);
					editTextThousandUnit.setText(strThousandUnit);	
				}
			}
		});

    	btnThousandTenPlus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextThousandTen < 9) {
					intTextThousandTen++;
					String strThousandTen = Common.Int2String(intTextThousandTen);
					editTextThousandTen.setText(strThousandTen);	
				}
			}
		});

    	
    	btnUnitMinus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextUnit >= 1) {
					intTextUnit--;
					String strUnit = Common.Int2String(intTextUnit);
					editTextUnit.setText(strUnit);	
				}
			}
		});

    	btnTenMinus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextTen >= 1) {
					intTextTen--;
					String strTen = Common.Int2String(intTextTen);
					editTextTen.setText(strTen);	
				}
			}
		});
    	
    	btnHundredMinus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextHundred >= 1) {
					intTextHundred--;
					String strHundred = Common.Int2String(intTextHundred);
					editTextHundred.setText(strHundred);	
				}
			}
		});
    	
    	btnThousandUnitMinus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextThousandUnit >= 1) {
					intTextThousandUnit--;
					String strThousandUnit = Common.Int2String(intTextThousandUnit);
					editTextThousandUnit.setText(strThousandUnit);	
				}
			}
		});

    	btnThousandTenMinus.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (intTextThousandTen >= 1) {
					intTextThousandTen--;
					String strThousandTen = Common.Int2String(intTextThousandTen);
					editTextThousandTen.setText(strThousandTen);	
				}
			}
		});
		
		btnSetBench.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				// The digits are reassembled in the same order they were split, with "." between
				// the whole and decimal parts. For example, 1, 2, 3, 4 and 5 give "12.345".
				String strbenchODO = String.valueOf(intTextThousandTen) + String.valueOf(intTextThousandUnit) + "." + 
							  String.valueOf(intTextHundred) + String.valueOf(intTextTen) +  String.valueOf(intTextUnit);
				
				double benchODO = Common.String2Double(strbenchODO);
				// W and wFactor are both computed from the same benchODO, so they stay reciprocals
				// of each other.
				W = currentODO / (benchODO);
				wFactor = (benchODO) / currentODO;
				
				dialogBench.dismiss();
				
				// The display is refreshed only after W is set. ComputeGPSData then runs last,
				// after both factors hold their new values.
				textViewW.setText(dfW.format(W));
				
		    	if (D) {
		       		Log.e("MobileRallyLite", "++ setBench: " + dfW.format(W) + " ++");    	
		    		if (isDEBUG_FILE_LOG_OPENED) {
		    			DLogFile.write(curTimeFormat, curRaceTime, "++ setBench: " + dfW.format(W) + " ++");
		    		}    		
		    	}
				
		    	if (D) {
		       		Log.e("MobileRallyLite", "++ setBench: ComputeGPSData ++");    	
		    		if (isDEBUG_FILE_LOG_OPENED) {
		    			DLogFile.write(curTimeFormat, curRaceTime, "++ setBench: ComputeGPSData ++");
		    		}    		
		    	}
		    	
				ComputeGPSData();
			}
		});
		btnCancelBench.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialogBench.dismiss();
			}
		});
		dialogBench.show();
    }

    /**
     * Keypad dialog that stores an amount in odometeradd. Unlike setODOLarge, confirming does not
     * call ComputeGPSData; it only records the value. Each call starts with an empty entry.
     */
    public void addODO() {
    	
    	if (D) {
       		Log.e("MobileRallyLite", "++ addODO ++");   	    	
    		if (isDEBUG_FILE_LOG_OPENED) {
    			DLogFile.write(curTimeFormat, curRaceTime, "++ addODO ++");
    		}    		
    	}
    	
		// This reuses the same large keypad layout and button ids as setODOLarge, so any layout
		// change affects both dialogs.
		final OdometerString OdometerStringValue = new OdometerString();
		final Dialog dialogBench = new Dialog(this);
		
		dialogBench.setContentView(R.layout.bench_view_large);			
		dialogBench.setTitle(R.string.strRaceAddODOTitle);
		dialogBench.setCancelable(true);
		final EditText editTextBenchODO = (EditText) dialogBench.findViewById(R.id.editTextBenchODO);
    	Button btnUnit0 = (Button)dialogBench.findViewById(R.id.btnUnit0);
    	Button btnUnit1 = (Button)dialogBench.findViewById(R.id.btnUnit1);
    	Button btnUnit2 = (Button)dialogBench.findViewById(R.id.btnUnit2);
    	Button btnUnit3 = (Button)dialogBench.findViewById(R.id.btnUnit3);
    	Button btnUnit4 = (Button)dialogBench.findViewById(R.id.btnUnit4);
    	Button btnUnit5 = (Button)dialogBench.findViewById(R.id.btnUnit5);
    	Button btnUnit6 = (Button)dialogBench.findViewById(R.id.btnUnit6);
    	Button btnUnit7 = (Button)dialogBench.findViewById(R.id.btnUnit7);
    	Button btnUnit8 = (Button)dialogBench.findViewById(R.id.btnUnit8);
    	Button btnUnit9 = (Button)dialogBench.findViewById(R.id.btnUnit9);
    	Button btnClear = (Button)dialogBench.findViewById(R.id.btnClear);
    	Button btnRemove = (Button)dialogBench.findViewById(R.id.btnRemove);
    	Button btnSetBench = (Button)dialogBench.findViewById(R.id.btnSetBench);
    	Button btnCancelBench = (Button)dialogBench.findViewById(R.id.btnCancelBench);
    	btnUnit0.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("0");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit1.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("1");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit2.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("2");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit3.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("3");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit4.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("4");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit5.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("5");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit6.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("6");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit7.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("7");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit8.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("8");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnUnit9.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.add("9");
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnClear.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.clear();
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
    	btnRemove.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OdometerStringValue.remove();
				editTextBenchODO.setText(OdometerStringValue.get());
			}
		});
		btnSetBench.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String strbenchODO = Common.SetDecimal(OdometerStringValue.get(), 3);
				double benchODO = Common.String2Double(strbenchODO);
				// This overwrites the previous odometeradd rather than adding to it.
				odometeradd= benchODO;
				dialogBench.dismiss();
			}
		});
		btnCancelBench.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialogBench.dismiss();
			}
		});
		dialogBench.show();
    } 

    /**
     * Builds a cancelable dialog from the large keypad layout with the add-odometer title.
     */
    public void additionalInfo() {
    	
    	if (D) {
       		Log.e("MobileRallyLite", "++ additionalInfo ++");   	    	
    		if (isDEBUG_FILE_LOG_OPENED) {
    			DLogFile.write(curTimeFormat, curRaceTime, "++ additionalInfo ++");
    		}    		
    	}
    	
		final Dialog dialogInfo = new Dialog(this);
		
		dialogInfo.setContentView(R.layout.bench_view_large);			
		dialogInfo.setTitle(R.string.strRaceAddODOTitle);
		dialogInfo.setCancelable(true);
    }
}
