/*
 * Lists the races of one channel and lets the user open, download or share each one. onCreate
 * takes the channel name and directory from the intent and parses the shared channel XML file into
 * the race list through the static state of XMLRaceHandler. RaceAdapter shows that list, marking
 * each row by whether its file is already in the channel directory. A tap on a cached race opens a
 * dialog to open, download again or share it; a tap on any other race starts DownloadFileRace to
 * fetch it into the directory.
 */
package com.eltevo.mobile.rallylite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Race extends ListActivity {            
    private static final String TAG = "MobileRallyLite";
    /**
     * Every log call in this class is guarded by D, so none of them run while it is false.
     */
    private static boolean D = false;
       
    /**
     * These paths are built when the activity object is created; CHANNEL_XML is one file for all
     * channels, and the parse picks out the races of CHANNEL_NAME.
     */
    private String HOME_DIRECTORY = Environment.getExternalStorageDirectory()+"/MobileRally/";
    private String CHANNEL_XML = HOME_DIRECTORY+"channel/channel.ctx";
    private String CHANNEL_DIR = null;
    private String CHANNEL_NAME = null;
            
    /**
     * Replaced by the parse result in each onCreate; the click handler looks up races in it by
     * list position, so it must be the same list the adapter shows.
     */
    private static List<RaceRecords> ListRaces = new ArrayList<RaceRecords>();
    private RaceAdapter m_adapter;
            
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    // Get the channel from the intent
	    Bundle extras = getIntent().getExtras();
        // Without extras, CHANNEL_NAME and CHANNEL_DIR stay null.
        if (extras != null) {        	 
	        CHANNEL_NAME = getIntent().getStringExtra("CHANNEL");
	        CHANNEL_DIR = getIntent().getStringExtra("CHANNEL_DIRECTORY");
        }
          
        // The parse runs on the UI thread before the list is shown.
        ListRaces = ParseXMLFileRace(CHANNEL_XML,CHANNEL_NAME);
        
        int listsize = ListRaces.size();
        if(D)Log.v("RALLY", "listsize: " + listsize);

        m_adapter = new RaceAdapter(this, R.layout.race_row, ListRaces);  
        setListAdapter(m_adapter);       
       
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The channel directory must exist before the cache check or a download; if
		    	// creating it fails, only the toast below is shown.
		    	if(Common.CreateHomeDir(CHANNEL_DIR)){
			        RaceRecords race = ListRaces.get(position);
			        
			        // Open the cached race or download it from its URL
			        String strUrl = race.getUrl();
			        // The cached file path is CHANNEL_DIR plus a name taken from the URL, built
			        // the same way as in RaceAdapter, so the row icon and this check agree.
			        String fileName = Common.getFileNamefromUrl(strUrl, true);
					
					if(Common.checkFile(CHANNEL_DIR+fileName))
					{
						 openRacefromChannel(strUrl,CHANNEL_DIR+fileName);
					}
					else
					{
						DownloadFileRace downloadFileRace = new DownloadFileRace();
						// The parameters are read in this order as aurl[0] (source URL) and
						// aurl[1] (destination path).
						downloadFileRace.execute(strUrl, CHANNEL_DIR+fileName);
					}
		    	}
		    	else
		        {
					// The message is a string resource looked up by its numeric id, followed by
					// the directory that could not be created.
					Toast.makeText(getApplicationContext(),getString(2131165360) + " " + CHANNEL_DIR, Toast.LENGTH_SHORT).show();
		        }
		    }
		});
    }

    /**
     * Takes a URL and a destination path, reports progress as a whole percent and returns the
     * number of bytes copied, with 0 meaning failure.
     */
    private class DownloadFileRace extends AsyncTask<String, Integer, Long> {
    	/**
    	 * Each task gets its own dialog, created along with the task on the UI thread.
    	 */
    	private ProgressDialog mProgressDialog = new ProgressDialog(Race.this);
    	
    	protected void onPreExecute ()
    	{
    		super.onPreExecute();
    	    mProgressDialog.setMessage(getResources().getString(R.string.strDownloadingFile));
    	    mProgressDialog.setIndeterminate(false);
    	    mProgressDialog.setMax(100);
    	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	 
    	    mProgressDialog.show();
    	}
    	
        /**
         * The content length comes from the first connection; the bytes themselves are read from a
         * second stream opened on the same URL and copied in blocks of up to 1024 bytes.
         */
        protected Long doInBackground(String... aurl) {
            int count;
            long total = 0;
                        
            try {
            	
                URL url = new URL(aurl[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                int lenghtOfFile = conn.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(aurl[1]);
                
                byte data[] = new byte[1024];           

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is bytes so far over the announced length; for a 2048-byte file the
                    // first full block gives 1024*100/2048 = 50.
                    publishProgress((int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

            // The streams are flushed and closed here only when the whole copy succeeds.
            output.flush();
            output.close();
            input.close();
            
            } catch (Exception e) {
            	if(D)Log.e(TAG, "++ DownloadFile: Error: " + e + " ++");
            	// Runs on the worker thread. A download that fails part way is reported as failed,
            	// and its partial file is not kept as the race.
            	if(total > 0) new File(aurl[1]).delete();
            	total = 0;
            	mProgressDialog.dismiss();
            }
            
            // On success this is the byte count of the copied file, which onPostExecute tests
            // against 0.
            return total;
        }

        protected void onProgressUpdate(Integer... progress) {
             mProgressDialog.setProgress(progress[0]);
        }

        /**
         * Runs on the UI thread; the race is not opened here, and a later tap finds the file and
         * shows the open dialog.
         */
        protected void onPostExecute(Long result) {
             mProgressDialog.dismiss();
             
             // A zero byte count is the failure signal.
             if(result==0){
            	 Toast.makeText(Race.this, R.string.strErrorDownload, Toast.LENGTH_SHORT).show();
             }
             else
             {
                 Toast.makeText(Race.this, R.string.strDownloadingCompleted, Toast.LENGTH_SHORT).show();
             }
        	 
        }
        
    }
        
    /**
     * Offers three choices for a race already on disk: open it in RallyLite, download it again
     * over the same file, or share the file.
     */
    public void openRacefromChannel(final String oUrl, final String sfile)
    {
    	if(D)Log.e(TAG, "++ DialogResetOdometer ++");
    	
    	AlertDialog.Builder openRaceAlertBox = new AlertDialog.Builder(this);
    	openRaceAlertBox.setTitle(R.string.stropenRacefromChannelTitle);
    	
    	openRaceAlertBox.setMessage( getString(R.string.stropenRacefromChannel));
        
    	openRaceAlertBox.setPositiveButton(R.string.stropen, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// Launch the Rally Activity to view race
                Intent serverIntent = new Intent(Race.this, RallyLite.class);
                // With SINGLE_TOP, a RallyLite already at the top of its task receives this intent
                // instead of a new instance being created.
                serverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                serverIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // RallyLite receives the full path of the local race file under the key OPEN_RACE.
                serverIntent.putExtra("OPEN_RACE", sfile);
                startActivity(serverIntent); 
            }
        });
    	
    	openRaceAlertBox.setNegativeButton(R.string.strdownload, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
				DownloadFileRace downloadFileRace = new DownloadFileRace();
				// The new download writes to the same path, so FileOutputStream replaces the
				// cached copy.
				downloadFileRace.execute(oUrl, sfile);
            }
        });
    	
    	openRaceAlertBox.setNeutralButton(R.string.strShareItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                shareFile(sfile);
            }
        });
        
        openRaceAlertBox.show();
    }
        
    private void shareFile(String filename)
    {
   	 	Intent share = new Intent(Intent.ACTION_SEND);
   	 	share.setType("text/plain");
   	 	share.putExtra(Intent.EXTRA_STREAM, Uri.parse(("file://"+filename)));
   	  	startActivity(Intent.createChooser(share, getResources().getString(R.string.strShareRace)));   
    }

    /**
     * Holds the list passed in by onCreate, so row positions match those used by the click
     * handler.
     */
    private class RaceAdapter extends ArrayAdapter<RaceRecords> {
		private List<RaceRecords> items;
	
        public RaceAdapter(Context context, int textViewResourceId, List<RaceRecords> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as it is; a new one is inflated only when the list has
                // none to give.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.race_row, null);
                }
                RaceRecords rro = items.get(position);
                // For a null record the row's views are left as they are.
                if (rro != null) 
                {                        
                        TextView textViewRaceName = (TextView) v.findViewById(R.id.textViewRaceName);
                        TextView textViewRaceDescription = (TextView) v.findViewById(R.id.textViewRaceDescription);
                        TextView textViewRaceCategory = (TextView) v.findViewById(R.id.textViewRaceCategory);
                        TextView textViewRaceDate = (TextView) v.findViewById(R.id.textViewRaceDate);
                        ImageView imageViewDownload = (ImageView) v.findViewById(R.id.imageViewDownload);
                        // Each view is set only if the layout has it, so a layout missing one of
                        // them does not stop the others being filled.
                        if (textViewRaceName != null) 
                        {
                             textViewRaceName.setText(rro.getName());       
                        }
                        if (textViewRaceDescription != null) 
                        {
                        	textViewRaceDescription.setText(rro.getDescription());
                        }
                        if (textViewRaceCategory != null) 
                        {
                        	textViewRaceCategory.setText(rro.getCategory());
                        }
                        if (textViewRaceDate != null) 
                        {
                        	textViewRaceDate.setText(rro.getDate());
                        }
                        
						// Each row is set to cached or download, so a recycled row never keeps the
						// icon from an earlier race.
						String fileName = Common.getFileNamefromUrl(rro.getUrl(), true);
						if(Common.checkFile(CHANNEL_DIR+fileName))
						{
							imageViewDownload.setImageResource(R.drawable.race_cached);
						}
						else
						{
							imageViewDownload.setImageResource(R.drawable.race_download);
						}
        		}
                return v;
        }
    }
    
	/**
	 * Parses the channel file at filein for the races of Channel and returns the list that
	 * XMLRaceHandler holds afterwards.
	 */
	private List<RaceRecords> ParseXMLFileRace(String filein, String Channel)
	{ 
		try
		{
			if(D)Log.e(TAG, "++ ParseXMLFileRace: Handling XML ++");

	     	File xmlfile = new File(filein);
	     	FileInputStream in = new FileInputStream(xmlfile);
     
	     	// The handler's static state is reset and given the channel before parsing; the parse
	     	// fills it through the handler instance, and the list is read back through the static
	     	// getRaceList.
	     	XMLRaceHandler.clear();
	     	XMLRaceHandler.setChannel(Channel);
	     	
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();          
     
	        if(D)Log.e(TAG, "++ ParseXML: Create handler to handle XML Tags ++");
	        XMLRaceHandler myXMLHandler = new XMLRaceHandler();
	        xr.setContentHandler(myXMLHandler);
      
	        // Parse file from local sdcard
	        InputSource is = new InputSource(in);
	        // The file is read as UTF-8 whatever its XML declaration says.
	        is.setEncoding("UTF-8");
	        xr.parse(is);

            if(D)Log.e(TAG, "++ ParseXML: OK ++");
           
            in.close();
                    
        }
        catch(ParserConfigurationException e){
         Toast.makeText(getApplicationContext(),"++ ParseXML: " + e, Toast.LENGTH_SHORT).show();
         if(D)Log.e(TAG, "++ ParseXML: Error: " + e + " ++");
        }
        catch(SAXException e){
         Toast.makeText(getApplicationContext(),"++ ParseXML: " + e, Toast.LENGTH_SHORT).show();
         if(D)Log.e(TAG, "++ ParseXML: Error: " + e + " ++");
        }
        catch(Exception e){
         Toast.makeText(getApplicationContext(),"++ ParseXML: " + e, Toast.LENGTH_SHORT).show();
         if(D)Log.e(TAG, "++ ParseXML: Error: " + e + " ++");
        }
		
		if(D)Log.e(TAG, "++ ParseXML: Returning List ++");
		return XMLRaceHandler.getRaceList();
	}
}
