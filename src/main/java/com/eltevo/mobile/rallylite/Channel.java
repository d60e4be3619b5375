/*
 * Lists the rally channels read from channel/channel.ctx under the MobileRally folder and opens a
 * Race for the channel the user taps. onCreate parses the file with SAX through XMLChannelHandler
 * and stores the result in the static ListChannels. It hands that same list to ChannelAdapter,
 * which draws each row. A tap looks up the record at the clicked position in ListChannels, builds
 * the channel's directory path and passes it with the channel name to Race as intent extras.
 */
package com.eltevo.mobile.rallylite;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Channel extends ListActivity {
    private static final String TAG = "MobileRallyLite";
    /**
     * Debug logging switch; while it is false, none of the Log calls guarded by D run.
     */
    private static boolean D = false;

    private ChannelAdapter m_adapter;

    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * fresh parse result.
     */
    private static List<ChannelRecords> ListChannels = new ArrayList<ChannelRecords>();

	private String HOME_DIRECTORY = Environment.getExternalStorageDirectory() + "/MobileRally/";
	private String CHANNEL_XML = HOME_DIRECTORY + "channel/channel.ctx";
	private String CHANNEL_BASE_DIR = HOME_DIRECTORY + "channel/";
	/**
	 * Set on each tap, just before it is sent to Race.
	 */
	private String CHANNEL_DIR = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListChannels = ParseXMLFileChannel(CHANNEL_XML);
        int listsize = ListChannels.size();
        if (D) { Log.v("RALLY", "listsize: " + listsize); }

        m_adapter = new ChannelAdapter(this, R.layout.channel_row, ListChannels);
        setListAdapter(m_adapter);

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelRecords channel = ListChannels.get(position);
                String strChannel = channel.getName();
                String strChannelDir = channel.getMobileDirectory();

                // For a record whose mobile directory is stage1, this yields HOME_DIRECTORY +
                // "channel/stage1/", ending in a slash.
                CHANNEL_DIR = CHANNEL_BASE_DIR + strChannelDir + "/";

                // run a Race and send strChannel data
                Intent RaceIntent = new Intent(Channel.this, Race.class);
                RaceIntent.putExtra("CHANNEL", strChannel);
                RaceIntent.putExtra("CHANNEL_DIRECTORY", CHANNEL_DIR);
                startActivity(RaceIntent);
            }
        });
    }
    
    // Parse XML file Channel
	private List<ChannelRecords> ParseXMLFileChannel(String filein) {
        try {
        	if (D)Log.e(TAG,"++ ParseXML: Handling XML ++");

        	File xmlfile = new File(filein);
        	FileInputStream in = new FileInputStream(xmlfile);

			// Called only once the file has been opened; a missing file throws on the line above,
			// so this call is skipped in that case.
			XMLChannelHandler.clear();

	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        // Do not resolve external entities from the file
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			if (D)Log.e(TAG,"++ ParseXML: Create handler to handle XML Tags ++");
			XMLChannelHandler myXMLHandler = new XMLChannelHandler();
	        xr.setContentHandler(myXMLHandler);

	        InputSource is = new InputSource(in);
	        // Tells the parser to decode the byte stream as UTF-8.
	        is.setEncoding("UTF-8");

	        xr.parse(is);

	        if (D)Log.e(TAG,"++ ParseXML: OK ++");
	        
	        in.close();
        } catch (ParserConfigurationException e) {
        	Toast.makeText(getApplicationContext(), "++ ParseXML: " + e, Toast.LENGTH_SHORT).show();

        	if (D)Log.e(TAG,"++ ParseXML: Error: " + e + " ++");
        } catch (SAXException e) {
        	Toast.makeText(getApplicationContext(), "++ ParseXML: " + e, Toast.LENGTH_SHORT).show();
        	
        	if (D)Log.e(TAG,"++ ParseXML: Error: " + e + " ++");
        } catch (Exception e) { 
        	Toast.makeText(getApplicationContext(), "++ ParseXML: " + e, Toast.LENGTH_SHORT).show();

        	if (D)Log.e(TAG,"++ ParseXML: Error: " + e + " ++");
        }
    	if (D)Log.e(TAG,"++ ParseXML: Returning List ++");
        return XMLChannelHandler.getChannelList();
	}

    // Channel Adapter
    private class ChannelAdapter extends ArrayAdapter<ChannelRecords> {
        private List<ChannelRecords> items;

        public ChannelAdapter(Context context, int textViewResourceId, List<ChannelRecords> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;

                // The ListView passes recycled rows in as convertView and they are reused; only
                // when there is none is a new row inflated.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.channel_row, null);
                }

                ChannelRecords cro = items.get(position);
                if (cro != null) {
                	TextView textViewChannel = (TextView) v.findViewById(R.id.textViewChannel);
                	TextView textViewChannelDir = (TextView) v.findViewById(R.id.textViewChannelDir);
                	TextView textViewChannelLastUpdate = (TextView)v.findViewById(R.id.textViewChannelLastUpdate);

                	// Each TextView is null-checked, so a row layout lacking one of these ids
                	// simply leaves that field out.
                	if (textViewChannel != null) {
                		textViewChannel.setText((cro.getName()));
                	}

                	if(textViewChannelDir != null) {
                		textViewChannelDir.setText((CHANNEL_BASE_DIR + cro.getMobileDirectory()));
                	}

                	if(textViewChannelLastUpdate != null) {
                		textViewChannelLastUpdate.setText(getResources().getString(R.string.strChannelLastUpdate) + " " + cro.getLastUpdate());
                	}
                }

                return v;
        }
    }
}
