package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RallyLite extends Activity {
	public static String curRaceTime;
	public static String curTimeFormat;
	public static boolean D = false;
	public static boolean isDEBUG_FILE_LOG_OPENED = false;
	static DebugLog DLogFile = new DebugLog();
	// Menu
	private MenuItem CloseMenu;
	private MenuItem OpenMenu;
	private MenuItem SetDelayMenu;
	private MenuItem SetTimeMenu;
	private MenuItem StartAtMenu;
	private MenuItem StartMenu;
	private MenuItem StopMenu;
	// Arquivos
	private String FILE_PATH_RACE_LOG;
	private String FilePathRace;
	private WebView WebViewHelp;
	private SaveLog datasavelog;
	private TrackRecords trcs;
	private Bundle extras = null;
	private boolean isGPS_ENABLED = true;
	private boolean isWonCalculated = false;
	private double W = 0.0;
	private int LOG_TYPE = 0;
	private int ALERT_TIME = 5;
	private int TIME_BEFORE_NEXT_TRACK = 1;
	private int BENCH_LAYOUT = 0;
	private boolean isAIR_PLANE_MODE = false;
	private boolean FILE_PATH_RACE_LOG_EXIST = false;
	private TextView textViewOdometroGPS;
	private TextView textViewOdometroIdeal;
	private TextView textViewSpeedGPS;
	private TextView textViewSpeedCAL;
	private TextView textViewSateliteInfo;
	private TextView textViewRemainTrackTime;
	private TextView textViewRemainDistance;
	private TextView textViewType;
	private TextView textViewTrackTime;
	private TextView textViewRaceStartTime;
	private TextView textViewTrack;
	private TextView textViewKf;
	private TextView textViewDelay;
	private TextView textViewW;
	// GPS Informações
	private int nunsatellites = 0;
	private String mPrecision = "0";
	private String mGPSStatus = "";
	private String mBearing = "";
	private double latitude_oldval = 0.0;
	private double latitude_val = 0.0;
	private double longitude_oldval = 0.0;
	private double longitude_val = 0.0;
	private int speed_val = 0;
	// Info Odometro e Velocimetro
	private double distanceMeasured = 0.0;	
	private double wFactor = 0.0;
	private double odometerMeasured = 0.0;
	private double odometerMeasuredW = 0.0;
	private double odometeradd = 0.0;
	private double odometerCalculated = 0.0;
	private double odometerCalculatedW = 0.0;
	private double speedMeasured = 0.0;
	private double speedCalculated = 0.0;
	private int delay = 0;
	// Info Tempo da Corrida e Trilha
	private String RaceStartTime = "00:00:00";
	private long elapsedTime = 0L;	
	private Boolean isRaceStarted = false;
	private int START_TRACK_NUMBER = 1;
	private long START_TRACK_TIMEMILI = 0L;
	private double SYSTEM_SPEED_FACTOR = 3.6;
	private int SYSTEM_DISTANCE_FACTOR = 1000;
	// Trilhas carregadas
	private List<TrackRecords> myTracks = new ArrayList<>();
	private int myTrackSize = 0;
	private int x = 0;
	private boolean isFILE_LOADED = false;
	private boolean isFILE_LOG_OPENED = false;
	// Manter Dados da próxima Trilha
	private TrackRecords nexttrcs;
	// Preferências do Usuário
	private String type_value;
	private double ki_value = 0.0;
	private double kf_value = 0.0;
	private double speed_value = 0.0;
	private long starttime_value = 0L;
	private long endtime_value = 0L;
	private long remaintracktime_value = 0L;
	private double remaindistance = 0.0;
	private double nextkf_value = 0.0;
	private long nextendtime_value = 0L;
	private long nextremaintracktime_value = 0L;
	private double nextremaindistance = 0.0;
	private boolean SOUND_ALARM_ENABLE = false;
	// formatto de dados
	private DecimalFormat dfW = new DecimalFormat("0.000");
	private DecimalFormat dfodometer = new DecimalFormat("#0.000");
	private DecimalFormat dfodometerlarge = new DecimalFormat("##0.00");
	private DecimalFormat dfspeed = new DecimalFormat("#00");
	
	
	// Final da corrida
	public void CloseRace() {
		if (D) {
			Log.e("MobileRallyLite", "++ StopRace ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ StopRace ++");
			}
		}
		// Modo vôo OFF
		if (isAIR_PLANE_MODE) {
			this.setAirPlaneMode(0);
		}
		// Salvar Registro de Acertos de Track (Históricos)
		if(isFILE_LOG_OPENED){
			datasavelog.close(LOG_TYPE);
			isFILE_LOG_OPENED = false;
		}
		// Reiniciar Variáveis
		myTracks = null;
		trcs = null;
		nexttrcs = null;
		x = 0;
		START_TRACK_NUMBER = 1;
		START_TRACK_TIMEMILI = 0L;
		extras = null;
		FilePathRace = null;
		FILE_PATH_RACE_LOG = null;
		// Habilitar botão Open e desabilitar todos para evitar bugs
		OpenMenu.setEnabled(true);
		StartMenu.setEnabled(false);
		StartAtMenu.setEnabled(false);
		StopMenu.setEnabled(false);
		SetDelayMenu.setEnabled(false);
		SetTimeMenu.setEnabled(false);
		CloseMenu.setEnabled(false);
		// Variável parar de atualizar dados
		isRaceStarted = false;
	}
	
	// Processar Dados do Sensor GPS
	public void ComputeGPSData() {
		if (D) {
			Log.e("MobileRallyLite", "++ ComputeGPSData ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ ComputeGPSData ++");
			}
		}
		// Calcular Velocidade
		speedMeasured = (speed_val * SYSTEM_SPEED_FACTOR);
		// Somar quantidade do Odômetro
		odometerMeasured += distanceMeasured;
		// Quantidade de Acerto (W)
		odometerMeasuredW = (odometerMeasured * wFactor);
        // Displays Information
        textViewOdometroGPS.setText(this.dfodometer.format(odometerMeasuredW));
		textViewSpeedGPS.setText(this.dfspeed.format(speedMeasured));        
	}
	
	// Processar todos os Dados
	public void ComputeData() {
		if (D) {
			Log.e("MobileRallyLite", "++ ComputeData ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ ComputeData ++");
			}
		}
		// 1) Tempo Restante da TRILHA - Remain Track Time =  SE (EndTime - ElapsedTime > 0 ENTÃO (EndTime - ElapsedTime) SENÃO 0 FIM-SE
		remaintracktime_value = Common.getRemainTime(endtime_value,elapsedTime);
		// Distância restante da Trilha em KM
		remaindistance = kf_value - odometerMeasured;
		if (D) {
			Log.v("MobileRallyLite", "endtime_value: "+endtime_value + " elapsedTime: "+elapsedTime + " remaintracktime_value: "+remaintracktime_value);
		}
		// 2) Distância Ideal pode apresentar divergencia se o W foi calculado
		if(isWonCalculated){
			// Times are passed in whole seconds; the milliseconds are dropped by long division.
			odometerCalculated = Common.getIdealDistance(speed_value, ki_value, starttime_value/1000, elapsedTime/1000); 
			odometerCalculatedW = ((odometerCalculated * wFactor)+odometeradd); 
		} else {
			odometerCalculated = Common.getIdealDistance(speed_value, ki_value, starttime_value/1000, elapsedTime/1000)+odometeradd; 
		}
		if (D) {
			Log.v("MobileRallyLite", "speed_value: "+speed_value + " ki_value: "+ki_value + " starttime_value: "+starttime_value/1000 + " elapsedTime: "+elapsedTime/1000);
		}
		// 3) Velocidade Média na trilha
		if (remaintracktime_value <= TIME_BEFORE_NEXT_TRACK) {
			nextremaintracktime_value = Common.getRemainTime(nextendtime_value,elapsedTime);
			nextremaindistance = nextkf_value - odometerMeasured;
			// Same unit chain as the current-track case, but using the next track's KF and end
			// time, still measured from the current odometer.
			speedCalculated = (nextremaindistance * SYSTEM_DISTANCE_FACTOR/(nextremaintracktime_value/1000))*SYSTEM_SPEED_FACTOR;
			if (D) {
				Log.v("MobileRallyLite", "nextremaindistance: "+nextremaindistance * SYSTEM_DISTANCE_FACTOR + " nextremaintracktime_value: "+nextremaintracktime_value/1000 + " speedCalculated: "+speedCalculated);
			}
		} else {
			// Average speed needed for the current track: km left times 1000 gives metres, divided
			// by seconds left gives m/s, times 3.6 gives km/h. For example, 0.5 km left with 60000
			// ms left gives 500/60*3.6 = 30 km/h. The millisecond count is divided as a long, so
			// anything under 1000 ms becomes a zero divisor and the result is infinite or NaN,
			// which DisplayData shows as "999" or "0".
			speedCalculated = (remaindistance * SYSTEM_DISTANCE_FACTOR/(remaintracktime_value/1000))*SYSTEM_SPEED_FACTOR;
			if (D) {
				Log.v("MobileRallyLite", "remaindistance: "+remaindistance * SYSTEM_DISTANCE_FACTOR + " remaintracktime_value: "+remaintracktime_value/1000 + " speedCalculated: "+speedCalculated);
			}
		}
		// 4) Delay if TRACK "V" = ((Measured - Calculated)/Speed)
		if(type_value.equals("V")){
			// Seconds ahead or behind: the gap between measured and ideal distance in metres,
			// divided by the set speed in m/s (km/h over 3.6). For example, 100 m ahead at 36 km/h
			// (10 m/s) gives +10. If speed_value is 0, the division gives an infinity or NaN
			// before the int cast.
			delay = (int) ((((odometerMeasured*SYSTEM_DISTANCE_FACTOR) - (odometerCalculated*SYSTEM_DISTANCE_FACTOR))/(speed_value/SYSTEM_SPEED_FACTOR)));
		} else {
			delay = 0;
		}
	}
	
	// Mostrar Dados
	public void DisplayData() {
		if (D) {
			Log.e("MobileRallyLite", "++ DisplayData ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ DisplayData ++");
			}
		}
		// Indicador do final da trilha
		textViewTrackTime.setText(Common.TimeMili2String(endtime_value,false));
		// Indicador da Trilha Atual
		textViewTrack.setText(trcs.getTrack());
		// Indicador de quilometrica final da trilha - KF
		textViewKf.setText(this.dfodometer.format(kf_value));
		// Mostrar o tempo restante dentro da trilha
		textViewRemainTrackTime.setText(Common.TimeMili2String(remaintracktime_value,false));
		// Quantidade de KM ideal
		if(isWonCalculated){
			// At 100 km and above, the format drops to two decimals to keep the readout width.
			if(odometerCalculatedW<100.0){ 
				// Menos de 100 KM - mostar 3 digitos após virgula
				textViewOdometroIdeal.setText(this.dfodometer.format(odometerCalculatedW));
			} else { 
				// Mais de 100 KM - mostar 2 digitos no máximo após virgula
				textViewOdometroIdeal.setText(this.dfodometerlarge.format(odometerCalculatedW));
			}
		} else {
			if(odometerCalculated<100.0){ 
				// Menos de 100 KM - mostar 3 digitos após virguala
				textViewOdometroIdeal.setText(this.dfodometer.format(odometerCalculated));
			} else { 
				// Mais de 100 KM - mostar 2 digitos no máximo após virgula 
				textViewOdometroIdeal.setText(this.dfodometerlarge.format(odometerCalculated));
			}
		}
		// Without GPS, every readout that depends on measured distance is blanked instead of
		// showing stale values.
		if(isGPS_ENABLED) {
			textViewSateliteInfo.setText(mGPSStatus + " - " 
				+ getString(R.string.strGPSStatus_SATELLITES) + ": " 
				+ nunsatellites + " - "
				+ getString(R.string.strGPSStatus_PRECISION) + ": " 
				+ mPrecision + " - " + mBearing);
			// Distância restante da Trilha em KM
			textViewRemainDistance.setText(this.dfodometer.format(remaindistance));
			// Distância restante da Trilha em KM para Debug
			if (D) {
				Log.v("MobileRallyLite", "Distância: "+remaindistance + " KF: "+kf_value + " ODO:"+odometerMeasured);
			}
			// Qual a velocidade para cumprir a média da Trilha
			if (speedCalculated > 0.0 && speedCalculated < 1000.0) {
				textViewSpeedCAL.setText(this.dfspeed.format(speedCalculated));
			} else if (speedCalculated > 999.0){
				textViewSpeedCAL.setText("999");
			} else {	
				textViewSpeedCAL.setText("0");
			}
			// Tempo em segundos + ou - TARGET
			textViewDelay.setText(this.dfspeed.format(delay));
			// Verificar se opção de som está habilitada
			if(SOUND_ALARM_ENABLE) { 
				// Se estiver adiantado ou atrasado pelo tempo em segundo [se for negativo multiplicar por -1]
				if(delay >= ALERT_TIME || delay <= ALERT_TIME*-1) {
					this.PlayAlarm();
				}
			}			
		}else {
			textViewSpeedCAL.setText("");
			textViewDelay.setText("");
			textViewOdometroGPS.setText("");
			textViewSpeedGPS.setText("");
			textViewRemainDistance.setText("");
		}
		// For "V" tracks the type field shows the set speed; for any other type it shows the type
		// code itself.
		if(type_value.equals("V")){				// Mostrar velocidade
			textViewType.setText(this.dfspeed.format(speed_value));
		} else { 								// Mostrar "N", "RC" ou "CP"
			textViewType.setText(type_value); 
		}
		// Mostrar W
		textViewW.setText(this.dfW.format(W));
		// Mostrar Início da corrida
		textViewRaceStartTime.setText(RaceStartTime);
	}	
	
	// Reset no Odômetro
	public void ResetOdomenter() {
		if (D) {
			Log.e("MobileRallyLite", "++ ResetOdomenter ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ ResetOdomenter ++");
			}
		}
		// Zerar odometro medido
		odometerMeasured = 0.0;
		// Atualizar informação na tela
		textViewOdometroGPS.setText(this.dfodometer.format(odometerMeasured));
	}
	
	// Mostrar Alert Box - Reset Odometro
	public void DialogResetOdometer() {
		if (D) {
			Log.e("MobileRallyLite", "++ DialogResetOdometer ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ DialogResetOdometer ++");
			}
		}
		AlertDialog.Builder resetAlertBox = new AlertDialog.Builder(this);
		resetAlertBox.setTitle(R.string.strResetOdometerTitle);
		resetAlertBox.setMessage(getString(R.string.strResetOdometer));
		// Botão Reset
		resetAlertBox.setPositiveButton(R.string.stryes, new DialogInterface.OnClickListener() {
			// Moves the reference position to the current fix before zeroing, so the next distance
			// is measured from here.
			public void onClick(DialogInterface dialog, int id) { 
				   // Atualizar Posição anterior
				   latitude_oldval = latitude_val;
				   longitude_oldval = longitude_val;   	
				   // Zerar Odômetro
				   ResetOdomenter();    		
				   // Mostrar texto na tela
        		   Toast.makeText(getApplicationContext(), getResources().getString(R.string.strGPSOdoReset1)+ " " + latitude_val + " "+ getResources().getString(R.string.strGPSOdoReset2) + " " + longitude_val, Toast.LENGTH_SHORT).show();
			}
		});
		// Botão Cancel
		resetAlertBox.setNegativeButton(R.string.strno, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				 dialog.cancel();
			}
		});
		// Botão Set
		resetAlertBox.setNeutralButton(R.string.strset, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { 
				// Ajustar Odômetro conforme o layout
				if(BENCH_LAYOUT == 0){ 
					setODO(odometerMeasured);
				} else { 
					setODOLarge(odometerMeasured); }
			}
		});
		// Mostrar mensabem
		resetAlertBox.show();		
	}
	
	// Ler Dados
	public void loadRace(String strRaceFile, int lognum) {
		if (D) {
			Log.e("MobileRallyLite", "++ loadRace ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ loadRace ++");
			}
		}
		// Caminho Logs dos acertos
		switch (lognum) {
				case 0: 	// Opcion NONE
					FILE_PATH_RACE_LOG = null;
					break;
				case 1: 	// Opcion CSV FILE
					FILE_PATH_RACE_LOG = Common.replaceExtension(strRaceFile, ".csv");
					break;
				case 2: 	// Opcion GPX FILE
					FILE_PATH_RACE_LOG = Common.replaceExtension(strRaceFile, ".gpx");					
					break;				
		}
		// Verificar se existe Log de acerto com mesmo nome de arquivo
		FILE_PATH_RACE_LOG_EXIST = Common.checkFile(FILE_PATH_RACE_LOG);
		if(FILE_PATH_RACE_LOG_EXIST){
			// Mostrar confirmação sobreescrever log no aparelho
			ShowLogExist(FILE_PATH_RACE_LOG,strRaceFile,lognum);
		} else { 
			// Importar
			ImportTracks(FILE_PATH_RACE_LOG,strRaceFile,lognum);
		}
	}
	
	// Ler Dados
	public void ImportTracks(String logpath, String strRaceFile, int lognum) {
		// Carregar arquivo
		myTracks = Common.getFileTotemList(strRaceFile);
		// Verificar quantas trilhas foram lidas
		myTrackSize = myTracks.size();
		// Mostrar mensagem que as trilhas foram lidas
		if(myTrackSize > 0){
			// Mostrar mensagem no visor
			ShowImported(logpath,strRaceFile,lognum);
			// Desabilitar abrir e habilitar Close
			OpenMenu.setEnabled(false);
			CloseMenu.setEnabled(true);
		}else { 
			ShowErrorImported();
		}
	}
	
	// Mostrar mensabem que não foi possivel abrir arquivo, e não continuar abertura do arquivo
	public void ShowErrorImported() {
		if (D) {
			Log.e("MobileRallyLite", "++ ErrorImported ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ ErrorImported ++");
			}
		}
		// Mensagem
		AlertDialog.Builder errorimportbox = new AlertDialog.Builder(this);
		errorimportbox.setTitle(R.string.strErrorImportTitle);
		errorimportbox.setMessage(getString(R.string.strErrorImport));
		// Botão de OK
		errorimportbox.setPositiveButton(R.string.strok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { 
				// Fehcar Mensagem
				dialog.cancel();
			}
		});
		// Mostrar mensabem
		errorimportbox.show();		
	}
	
	// Mostrar mensabem de leitura realizada com sucesso
	public void ShowImported(String logpath, String strRaceFile, int lognum) {
		if (D) {
			Log.e("MobileRallyLite", "++ ShowImported ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ ShowImported ++");
			}
		}
		// Mensagem
		AlertDialog.Builder importbox = new AlertDialog.Builder(this);
		// Título
		importbox.setTitle(R.string.strLoadRaceTitle);
		// Somente se a Opção de Log 
		if(lognum != 0 && logpath != null){
			// Caminho Importação
			importbox.setMessage(getString(R.string.strLoadRace1) + " " + myTracks.size() + " " + getString(R.string.strLoadRace2) + " " + getString(R.string.strLoadRace3) + " " + logpath);
		} else {
			// Mensagem Normal
			importbox.setMessage(getString(R.string.strLoadRace1) + " " + myTracks.size() + " " + getString(R.string.strLoadRace2));
		}
		// Botão de OK
		importbox.setNeutralButton(R.string.strok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (D) {
					Log.e("MobileRallyLite", "++ ShowImported: onClick ++");
					if(isDEBUG_FILE_LOG_OPENED){
						DLogFile.write(curTimeFormat, curRaceTime, "++ ShowImported: onClick ++");
					}
				}
				// Atualizar Menu
				isFILE_LOADED = true;
				StartMenu.setEnabled(true);
				StartAtMenu.setEnabled(true);
				SetTimeMenu.setEnabled(true);
				// Criar arquivo Log
				if(lognum > 0 && strRaceFile != null){
					datasavelog = new SaveLog();
					isFILE_LOG_OPENED = datasavelog.open(logpath,LOG_TYPE,getAppVersion());
					if (D) {
						Log.e("MobileRallyLite", "++ ShowImported: FILE_LOG_OPENED = "+isFILE_LOG_OPENED+" ++");
						if(isDEBUG_FILE_LOG_OPENED){
							DLogFile.write(curTimeFormat, curRaceTime, "++ ShowImported: FILE_LOG_OPENED = "+isFILE_LOG_OPENED+" ++");
						}
					}
				}
			}
		});
		// Mostrar mensabem
		importbox.show();		
	}

	
	// Mostrar Alert Box - Apaga LOG de Race existente?
	public void ShowLogExist(String logpath,String strRaceFile,int lognum) {
		if (D) {
			Log.e("MobileRallyLite", "++ ShowLogExist ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ ShowLogExist ++");
			}
		}
		AlertDialog.Builder logexist = new AlertDialog.Builder(this);
		logexist.setTitle(R.string.strLogExistTitle);
		logexist.setMessage(getString(R.string.strLogExist)+ " " + logpath);
		// Yes
		logexist.setPositiveButton(R.string.stryes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { 
				   // Importar Totens com extenção escolhida
			       ImportTracks(logpath,strRaceFile,lognum);
			}
		});
		// NO
		logexist.setNegativeButton(R.string.strno, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				   // Retirar extensão
				   FILE_PATH_RACE_LOG = null;
				   // Cancel Alert
				   dialog.cancel();
				   // Importar Totens com extenção escolhida
				   ImportTracks(logpath,strRaceFile,lognum);
			}
		});
		// Mostrar mensabem
		logexist.show();		
	}	
	
	// Mostrar Ajuda do Aplicativo
	public void showHelp() {
		if (D) {
			Log.e("MobileRallyLite", "++ showHelp ++");
			if(isDEBUG_FILE_LOG_OPENED){
				DLogFile.write(curTimeFormat, curRaceTime, "++ showHelp ++");
			}
		}
        Dialog dialogHelp = new Dialog(this);
        dialogHelp.setContentView(R.layout.help_view);
	    WebViewHelp = (WebView) dialogHelp.findViewById(R.id.WebViewHelp);
	    //Dados em Arquivo Local
	  	WebViewHelp.loadUrl("file:///android_asset/help-pt.html");
        dialogHelp.setTitle(R.string.strHelpTitle);
        dialogHelp.setCancelable(true);
        dialogHelp.show();
	}

}
