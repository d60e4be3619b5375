/*
 * Static helpers for a rally timing app. They turn "hh:mm:ss.cc" texts into milliseconds or
 * seconds and back, and convert numeric strings that may use a comma decimal mark. They also
 * compute great-circle distance, ideal distance from speed and elapsed time, and compass text, and
 * they read a track file into a list of TrackRecords. Most caught failures end in a null, false or
 * 0 result instead of an exception; when RallyLite.D is set they are logged to Log and, if
 * RallyLite.isDEBUG_FILE_LOG_OPENED, to RallyLite.DLogFile stamped with RallyLite.curTimeFormat
 * and curRaceTime. String2TimeMili reads the hundredths format that TimeMili2String prints.
 */
package com.eltevo.mobile.rallylite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Common
{
   /**
    * Tag passed to every Log.e call in this class.
    */
   private static final String TAG = "Common";
   private static final boolean D = false;

	/**
	 * Insere separador decimal
	 * 
	 * @param number (String)
	 * @param dec (int)
	 * @return (String)
	 */
	public static String SetDecimal(String number, int dec)
	{
		// No digit check is made on number; with dec 0 a non-empty number takes the first branch
		// and ends in a bare point, e.g. "12" becomes "12.".
		int len = number.length();
		String numformat = "";

		if(len > dec)
		{
			// Puts "." dec characters from the end, e.g. "12345" with dec 2 gives "123.45". When
			// length <= dec zeros are padded, so "5" with dec 2 gives "0.05".
			numformat = number.substring(0, len-dec) + "." + number.substring(len-dec, len);
		}
		else
		{
			// Only reached when the length is at most dec; with length equal to dec no zero is
			// added, so "45" with dec 2 gives "0.45".
			while (number.length() < dec)
				number = "0" + number;
			numformat = "0." + number;
		}

		return (numformat);
	}

	/**
	 * Replace extension from a file
	 * 
	 * @param rfile (String)
	 * @param rext (String)
	 * @return (String)
	 */
	public static String replaceExtension(String rfile, String rext)
	{
		String filename = null;

		try
		{
			rfile = rfile.trim();
			int rfilelienght = rfile.length();
			// Always cuts exactly four characters (a dot and a three-letter extension) and appends
			// rext as given, so rext must carry its own dot: "track.txt" with ".dat" gives
			// "track.dat", while "ab.js" gives "a.dat". Text shorter than four characters throws
			// IndexOutOfBoundsException and a null rfile throws at trim; both are caught and give
			// null.
			filename = rfile.substring(0, rfilelienght-4) + rext;
		}
		catch (NullPointerException e)
		{
			// Logging runs only in debug mode, and to the file only when the debug log is open;
			// either way the result is null.
			if (RallyLite.D)
			{
				Log.e(TAG, "++ replaceExtension ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ replaceExtension ERROR: " + e + " ++");
				}
			}
			filename = null;
		}
		catch (IndexOutOfBoundsException e)
		{
			if (RallyLite.D)
			{
				Log.e(TAG, "++ replaceExtension ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ replaceExtension ERROR: " + e + " ++");
				}
			}
			filename = null;
		}

		return(filename);
	}


	/**
	 * Get File Name from a Url String
	 * 
	 * @param url (String)
	 * @param ext (boolean)
	 * @return (String) - true:with extension, false:without extension
	 */
	public static String getFileNamefromUrl(String url, boolean ext)
	{
		String file = null;

		try
		{
			file = url.substring(url.lastIndexOf('/')+1, url.length());	//Get Filename with Extension
		}
		catch (NullPointerException e)
		{
			if (RallyLite.D)
			{
				Log.e(TAG, "++ getFileNamefromUrl ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileNamefromUrl ERROR: " + e + " ++");
				}
			}
			file = null;
		}
		catch (IndexOutOfBoundsException e)
		{
			if (RallyLite.D)
			{
				Log.e(TAG, "++ getFileNamefromUrl ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileNamefromUrl ERROR: " + e + " ++");
				}
			}
			file = null;
		}

		// Removing the extension cuts at the last dot, so "b.tar.gz" gives "b.tar". A name with no
		// dot makes substring(0, -1) throw and the result is null, as it also is when the first
		// step already failed.
		if(!ext)
		{
			try
			{
				file = file.substring(0, file.lastIndexOf('.'));		//Remove Extension from Filename
			}
			catch (NullPointerException e)
			{
				if (RallyLite.D)
				{
					Log.e(TAG, "++ getFileNamefromUrl ERROR: " + e + " ++");
				
					if(RallyLite.isDEBUG_FILE_LOG_OPENED)
					{
						RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileNamefromUrl ERROR: " + e + " ++");
					}
				}
				file = null;
			}
			catch (IndexOutOfBoundsException e)
			{
				if (RallyLite.D)
				{
					Log.e(TAG, "++ getFileNamefromUrl ERROR: " + e + " ++");
				
					if(RallyLite.isDEBUG_FILE_LOG_OPENED)
					{
						RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileNamefromUrl ERROR: " + e + " ++");
					}
				}
				file = null;
			}
		}

		return(file);
	}


	/**
	 * Check file
	 * 
	 * @param file (String)
	 * @return (boolean)
	 */
	public static boolean checkFile(String file)
	{
		boolean check = false;

		File filetest = null;

		try
		{
			// A null path makes the File constructor throw NullPointerException, caught below as
			// false; otherwise the result is whether anything, file or directory, exists at that
			// path.
			filetest = new File(file);
			check = filetest.exists();
		}
		catch (NullPointerException e)
		{
			if (RallyLite.D)
			{
				Log.e(TAG, "++ checkFile ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ checkFile ERROR: " + e + " ++");
				}
			}

			check = false;
		}

		return(check);
	}

	
	/**
	 * Create HOME Directory
	 * 
	 * @param hdir (String)
	 * @return (boolean)
	 */
	public static boolean CreateHomeDir(String hdir)
	{
		boolean homedirsucess = false;

		try
		{
			File home = new File(hdir);

			// The result of mkdirs is not used; success is whether the path exists afterwards, so
			// a directory that already existed also returns true.
			home.mkdirs();
			homedirsucess = home.exists();
		}
		catch (NullPointerException e)
		{
			if (RallyLite.D)
			{
				Log.e(TAG, "++ CreateHomeDir ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ CreateHomeDir ERROR: " + e + " ++");
				}
			}

			homedirsucess = false;
		}

		return(homedirsucess);
	}

	
	/**
	 * Get Start Time of Selected Track
	 * 
	 * @param lstTrk (List)
	 * @param selTrack (int)
	 * @return (String)
	 */
	public static String getStartTime(List<TrackRecords> lstTrk, int selTrack)
	{
		String stime = null;
		// An index outside the list returns null instead of throwing; a null list throws at
		// size(), which is not caught.
		int trc_size = lstTrk.size();

		if(selTrack >= 0 && selTrack < trc_size)
		{
			TrackRecords trcat = lstTrk.get(selTrack);

			stime = trcat.getStarttime();
		}

		return stime;
	}

	
	/**
	 * Get GPS Distance between two points
	 * 
	 * @param lat1 (double)
	 * @param lon1 (double)
	 * @param lat2 (double)
	 * @param lon2 (double)
	 * @param unit (String)
	 * @return (double)
	 */
	public static double getGPSDistance(double lat1, double lon1, double lat2, double lon2, String unit)
	{
		// Spherical law of cosines: dist first holds the cosine of the central angle and acos
		// gives the angle. After conversion to degrees, each arc minute (x60) is one nautical
		// mile, and x1.1515 gives statute miles. Example: one degree of latitude gives 69.09
		// miles, which "K" turns into about 111.19 km.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;

		// M = Miles, K = Kilometers, N = Nautical Miles
		if (unit.equals("M"))
		{
			dist = dist * 1609.344;
		}
		else if (unit.equals("K"))
		{
			dist = dist * 1.609344;
		}
		else if (unit.equals("N"))
		{
			dist = dist * 0.8684;
		}

		// Rounding can push the cosine slightly above 1 for identical or nearly identical points,
		// and acos then returns NaN; that case is reported as distance 0.
		if(Double.isNaN(dist))
		{
			dist = 0.00;
		}

		return(dist);
	}

	/**
	 * Get File Specialized Texts
	 * 
	 * @param pathfilename (String)
	 * @return (List<TrackRecords>)
	 */
	public static List<TrackRecords> getFileTotemList(String pathfilename)
	{
		String strLine = "";
		String strControl = "";
		String strType = "DESC";
		String strKi = "";
		String strKf = "";
		String strSpeed = "";
		String strTime = "";
		String strStarttime = "";

		int numTrack = 0;
		int tokenscount = 0;

		List<TrackRecords> tmpRace = new ArrayList<TrackRecords>();

		//Get the file
		try
		{
			// A null path throws NullPointerException and a missing file throws
			// FileNotFoundException; both reach the outer catches and the method returns null. An
			// empty or unrecognised file gives an empty list.
			FileInputStream SrcStream = new FileInputStream(pathfilename); // Get input stream
			DataInputStream in = new DataInputStream(SrcStream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			try
			{
				while ((strLine = br.readLine()) != null) // Read File Line By Line
				{
					// Trimming first makes a whitespace-only line count as blank and keeps edge
					// spaces out of the record test.
					strLine = strLine.trim();
					String s = strLine;
					int Linelength = strLine.length();

					// A blank line ends any section. This test must run before the record test: an
					// empty line passes isLegal, and tokenising it in TRC state would throw on
					// nextToken, which nothing here catches.
					if(Linelength < 1)
					{
						strControl = "";
					}

					// strControl works as a state: "" between sections, "DESC" after a CronoTotem
					// header, "TRC" after a line naming Trc or Trecho. A header switches state
					// only from "", so a DESC section must be closed by a blank line before a
					// track section can start.
					if(strLine.contains("CronoTotem") && strControl.equals(""))
					{
						strControl = "DESC";
					}

					if(strLine.contains("Trc") || strLine.contains("Trecho"))
					{
						if (strControl.equals(""))
						{
							strControl = "TRC";
						}
					}

					// The header line has letters other than D, V and N, so it only switches
					// state. The following lines made only of digits, D, V, N and separators are
					// records, each counted in numTrack.
					if(strControl.equals("TRC") && isLegal(s,"0123456789DVN;:., \t"))
					{
						numTrack++;
						// Fields are cleared per record, so values from the previous line never
						// carry over into one whose field count matches no branch.
						strKi = "";
						strKf = "";
						strSpeed = "";
						strTime = "";
						strStarttime = "";

						StringTokenizer st;

						// A semicolon anywhere selects semicolon fields; otherwise spaces and tabs
						// split the line.
						if(strLine.contains(";"))
						{
							st = new StringTokenizer(strLine,";");
						}
						else
						{
							st = new StringTokenizer(strLine);
						}

						tokenscount = st.countTokens();
						s = st.nextToken().trim();

						// When the first field holds the type letter, its first character is the
						// type and the next three are the track number, so that field needs at
						// least four characters. Example: "V001;1.50;3.20;60;10:00:00" gives type
						// V, track "001", Ki "1,50", Kf "3,20", speed "60" and start "10:00:00". A
						// D, V or N anywhere in the field selects this branch.
						if(s.contains("D") || s.contains("V") || s.contains("N"))
						{
							strType = s.substring(0, 1);
							s = s.substring(1,4);

							// V records carry a speed, D and N records carry a time, and an N
							// record with 3 fields has only time and start. With any other count
							// the fields stay empty, yet the record is still added.
							if(strType.equals("V") && tokenscount == 5)
							{
								// Kilometre marks and speed have "." turned into ",", a form that
								// String2Double turns back into a point before parsing.
								strKi = st.nextToken().replace(".", ",");
								strKf = st.nextToken().replace(".", ",");
								strSpeed = st.nextToken().replace(".", ",");
								strStarttime = st.nextToken();
							}
							else if(strType.equals("D") && tokenscount == 5)
							{
								strKi = st.nextToken().replace(".", ",");
								strKf = st.nextToken().replace(".", ",");
								strTime = st.nextToken();
								strStarttime = st.nextToken();
							}
							else if(strType.equals("N") && tokenscount == 5)
							{
								strKi = st.nextToken().replace(".", ",");
								strKf = st.nextToken().replace(".", ",");
								strTime = st.nextToken();
								strStarttime = st.nextToken();
							}
							else if(strType.equals("N") && tokenscount == 3)
							{
								strTime = st.nextToken();
								strStarttime = st.nextToken();
							}
						}
						else
						{
							// With a separate type token the line has one more field, so the
							// counts are 6 and 4 instead of 5 and 3.
							strType = st.nextToken();

							if(strType.equals("V") && tokenscount == 6)
							{
								strKi = st.nextToken().replace(".", ",");
								strKf = st.nextToken().replace(".", ",");
								strSpeed = st.nextToken().replace(".", ",");
								strStarttime = st.nextToken();
							}
							else if(strType.equals("D") && tokenscount == 6)
							{
								strKi = st.nextToken().replace(".", ",");
								strKf = st.nextToken().replace(".", ",");
								strTime = st.nextToken();
								strStarttime = st.nextToken();
							}
							else if(strType.equals("N") && tokenscount == 6) {
								strKi = st.nextToken().replace(".", ",");
								strKf = st.nextToken().replace(".", ",");
								strTime = st.nextToken();
								strStarttime = st.nextToken();
							}
							else if(strType.equals("N") && tokenscount == 4)
							{
								strTime = st.nextToken();
								strStarttime = st.nextToken();
							}
						}

						// s is the track number: three characters in the first layout, the whole
						// first field in the second.
						TrackRecords trc = new TrackRecords(strType, s, strKi, strKf, strSpeed, strTime, strStarttime);

						try
						{
							tmpRace.add(trc);
						}
						catch (UnsupportedOperationException e)
						{
							if (RallyLite.D)
							{
								Log.e(TAG, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
							
								if(RallyLite.isDEBUG_FILE_LOG_OPENED)
								{
									RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
								}
							}
						}
						catch (ClassCastException e)
						{
							if (RallyLite.D)
							{
								Log.e(TAG, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
							
								if(RallyLite.isDEBUG_FILE_LOG_OPENED)
								{
									RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
								}
							}
						}
						catch (IllegalArgumentException e)
						{
							if (RallyLite.D)
							{
								Log.e(TAG, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
							
								if(RallyLite.isDEBUG_FILE_LOG_OPENED)
								{
									RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
								}
							}
						}
						catch (NullPointerException e)
						{
							if (RallyLite.D)
							{
								Log.e(TAG, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
							
								if(RallyLite.isDEBUG_FILE_LOG_OPENED)
								{
									RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList TrackRecords ERROR: " + e + " ++");
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				// Catch Input Exception
				if (RallyLite.D)
				{
					Log.e(TAG, "++ getFileTotemList FileInputStream ERROR: " + e + " ++");
				
					if(RallyLite.isDEBUG_FILE_LOG_OPENED)
					{
						RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList FileInputStream ERROR: " + e + " ++");
					}
				}
			}

			// Each stream is closed in its own try, so a failure closing one still lets the others
			// close. Records read before an IOException are kept and returned.
			try
			{
				br.close();	//Close the buffer reader
			}
			catch (IOException e)
			{
				if (RallyLite.D)
				{
					Log.e(TAG, "++ getFileTotemList br.close() ERROR: " + e + " ++");
				
					if(RallyLite.isDEBUG_FILE_LOG_OPENED)
					{
						RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList br.close() ERROR: " + e + " ++");
					}
				}
			}

			try
			{
				in.close(); //Close the data stream
			}
			catch (IOException e)
			{
				if (RallyLite.D)
				{
					Log.e(TAG, "++ getFileTotemList in.close() ERROR: " + e + " ++");
				
					if(RallyLite.isDEBUG_FILE_LOG_OPENED)
					{
						RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList in.close() ERROR: " + e + " ++");
					}
				}
			}

			try
			{
				SrcStream.close(); //Close the input stream
			}
			catch (IOException e)
			{
				if (RallyLite.D)
				{
					Log.e(TAG, "++ getFileTotemList SrcStream.close() ERROR: " + e + " ++");
				
					if(RallyLite.isDEBUG_FILE_LOG_OPENED)
					{
						RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList SrcStream.close() ERROR: " + e + " ++");
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// Catch Input Exception
			if (RallyLite.D)
			{
				Log.e(TAG, "++ getFileTotemList FileInputStream ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList FileInputStream ERROR: " + e + " ++");
				}
			}
			tmpRace = null;
		}
		catch (NullPointerException e)
		{
			// Catch Input Exception
			if (RallyLite.D)
			{
				Log.e(TAG, "++ getFileTotemList FileInputStream ERROR: " + e + " ++");
			
				if(RallyLite.isDEBUG_FILE_LOG_OPENED)
				{
					RallyLite.DLogFile.write(RallyLite.curTimeFormat, RallyLite.curRaceTime, "++ getFileTotemList FileInputStream ERROR: " + e + " ++");
				}
			}
			tmpRace = null;
		}

		return(tmpRace);
	}


	/**
	 * Verifica validade de characteres
	 * 
	 * @param candidate (String)
	 * @param legalChars (String)
	 * 
	 * @return (boolean)
	 */
	public static boolean isLegal(String candidate, String legalChars)
	{
		// An empty candidate returns true. The loop stops at the first character missing from
		// legalChars, e.g. "12a" checked against digits gives false at index 2.
		boolean result = true;

		for(int i = 0; i < candidate.length(); i++)
		{
			if(legalChars.indexOf(candidate.charAt(i)) < 0)
			{
				result = false;
				break;
			}
		}
		return result;
	}


	/**
	 * Converte uma String para um valor tipo Int
	 * 
	 * @param numb (String)
	 * @return (int)
	 */
	public static int String2Int(String numb)
	{
		// Commas become points before parsing, so a decimal such as "1,5" fails parseInt like any
		// other non-integer text. The method then returns 0, which looks the same as a real "0",
		// and the error goes only to standard output. A null argument throws here.
		String tempreplace = numb.replace(',','.');

		int tempnumber = 0;

		try
		{
			tempnumber = Integer.parseInt(tempreplace.trim());
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("NumberFormatException: " + nfe.getMessage());
		}

		return(tempnumber);
	}


	/**
	 * Converte uma String para um valor tipo Long
	 * 
	 * @param numb (String)
	 * @return (long)
	 */
	public static long String2Long(String numb)
	{
		// Same rules as String2Int within the long range: "1,5" or text that overflows gives 0.
		String tempreplace = numb.replace(',','.');

		long tempnumber = 0;

		try
		{
			tempnumber = Long.parseLong(tempreplace.trim());
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("NumberFormatException: " + nfe.getMessage());
		}

		return(tempnumber);
	}


	/**
	 * Converte uma string para um valor tipo double
	 * 
	 * @param numb (String)
	 * @return (double)
	 */
	public static double String2Double(String numb)
	{
		double tempnumber = 0.0d;

		// An empty string returns 0 without parsing. "1,5" becomes "1.5" and parses to 1.5, so
		// both decimal marks are accepted.
		if(!numb.equals(""))
		{
			String tempreplace = numb.replace(',','.');
			tempnumber = 0.0d;

			try
			{
				tempnumber = Double.parseDouble(tempreplace.trim());
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("NumberFormatException: " + nfe.getMessage());
			}
		}

		return(tempnumber);
	}

	
	/**
	 * Converte um valor tipo int para String
	 * 
	 * @param numi (int)
	 * @return (String)	
	 */
	public static String Int2String(int numi)
	{
		String temp = Integer.toString(numi);
		
		return(temp);
	}


	/**
	 * Converte graus em radianes
	 * 
	 * @param deg (double)
	 * @return (double)
	 */
	public static double deg2rad(double deg)
	{
		return (deg * Math.PI / 180.0);
	}


	/**
	 * Converte radianes em graus
	 * 
	 * @param rad (double)
	 * @return (double)
	 */
	private static double rad2deg(double rad)
	{
		return (rad * 180.0 / Math.PI);
	}


	/**
	 * Arredonda um valor tipo double
	 * 
	 * @param d (double)
	 * @param places (int)
	 * @return (double)
	 */
	public static final double roundDouble(double d, int places )
	{
		// Scales up, rounds halves upward to a long and scales back: roundDouble(2.34567, 3) goes
		// 2345.67, then 2346, then 2.346. Negative places round to tens, hundreds and so on, e.g.
		// 1234 with -1 gives 1230.
		return Math.round( d*Math.pow( 10, places ) ) / Math.pow( 10, places ) ;
	}


	/**
	 * Converte o String em milisegundos
	 * 
	 * @param chron (String)
	 * @return (long)
	 */
	public static long String2TimeMili(String chron)
	{
		long milisecond = 0;
		long second = 0;
		long minute = 0;
		long hour = 0;
		long miliseconds = 0;
		int tokenscount = 0;
		long result = 0;
		long multiplicator = 1;

		// Fraction used when the seconds field carries none.
		String strmilisecond ="00";

		StringTokenizer st = new StringTokenizer(chron,":");
		tokenscount = st.countTokens();

		// Only a text with exactly three ':' fields is read; anything else returns 0. A field that
		// fails to parse counts as 0 while the other fields still add up.
		if(tokenscount == 3)
		{
			String strhour = st.nextToken();
			String strminute = st.nextToken();
			String strsecond = st.nextToken();

			if(strsecond.length() > 2)
			{
				String strtmpsecond = strsecond;

				StringTokenizer stsec = null;

				// A seconds field over two characters is split on "." first, then on ","; with
				// neither separator it is read whole, with no fraction.
				if(strsecond.contains("."))
				{
					stsec = new StringTokenizer(strtmpsecond,".");
				}
				else if(strsecond.contains(","))
				{
					stsec = new StringTokenizer(strtmpsecond,",");
				}

				if(stsec != null)
				{
					strsecond = stsec.nextToken();
					strmilisecond = stsec.nextToken();
				}
			}

			try
			{
				// A minus sign is looked for only in the hour field and negates the whole value,
				// so "-00:00:05.00" gives -5000.
				if (strhour.trim().contains("-"))
				{
					multiplicator = -1;
					strhour = strhour.trim().replace("-", "");
				}
				hour = Long.parseLong(strhour.trim());
			}
			catch (NumberFormatException e)
			{
				System.out.println("NumberFormatException: " + e.getMessage());
			}

			try
			{
				minute = Long.parseLong(strminute.trim());
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("NumberFormatException: " + nfe.getMessage());
			}

			try
			{
				second = Long.parseLong(strsecond.trim());
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("NumberFormatException: " + nfe.getMessage());
			}

			try
			{
				milisecond = Long.parseLong(strmilisecond.trim());
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("NumberFormatException: " + nfe.getMessage());
			}

			// The fraction is read as hundredths, hence the factor 10: "01:02:03.45" gives 450 +
			// 3000 + 120000 + 3600000 = 3723450 ms, while "00:00:03.5" gives 3050 ms, not 3500.
			miliseconds = 10 * milisecond + 1000 * second + 60000 * minute + 3600000 * hour;
			result = multiplicator * miliseconds;
		}

		return result;
	}

	
	/**
	 * Converte o String em segundos
	 * 
	 * @param chron (String)
	 * @return (long)
	 */
	public static long String2Time(String chron)
	{
		long segundo = 0;
		long minuto = 0;
		long hora = 0;
		long segundos = 0;
		int tokenscount = 0;

		StringTokenizer st = new StringTokenizer(chron,":");
		tokenscount = st.countTokens();

		// Exactly three ':' fields are needed, else 0 is returned.
		if(tokenscount == 3)
		{
			String strhora = st.nextToken();
			String strminuto = st.nextToken();
			String strsegundo = st.nextToken();

			// Keeping two characters drops any fraction, so "01:02:03.45" gives 3723 seconds; a
			// one-digit field such as "3" is kept as it is.
			if(strsegundo.length() > 2)
			{
				strsegundo = strsegundo.substring(0, 2);
			}

			try
			{
				hora = Long.parseLong(strhora.trim());
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("NumberFormatException: " + nfe.getMessage());
			}

			try
			{
				minuto = Long.parseLong(strminuto.trim());
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("NumberFormatException: " + nfe.getMessage());
			}

			try
			{
				segundo = Long.parseLong(strsegundo.trim());
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("NumberFormatException: " + nfe.getMessage());
			}

			segundos = 60 * minuto + segundo + 3600 * hora;
		}

		return(segundos);
	}

	
	/**
	 * Converte milisegundos para String, hh:mm:ss (showmili=false);   hh:mm:ss.mm (showmili=true)
	 *  
	 * @param timemili (long)
	 * @param showmili (boolean)
	 * @return (String)
	 */
	public static String TimeMili2String(long timemili, boolean showmili)
	{
		long hour=0;
		long minute=0;
		long second=0;
		long milisecond=0;
		long rest=0;
		String retTime;
		String signal="";

		DecimalFormat dftime = new DecimalFormat("00");

		// The sign is printed once before the fields, and the rest works on the absolute value, so
		// -5000 prints "-00:00:05".
		if(timemili < 0)
		{
			timemili = timemili * (-1);
			signal = "-";
		}

		// Hours are not wrapped at 24, and the "00" pattern pads but never cuts, so 90000000 ms
		// prints "25:00:00" and 100 hours print as three digits.
		if(timemili >= 3600000)
		{
			hour = timemili / 3600000;
			rest = timemili % 3600000;
			milisecond = rest;
			minute = 0;
			second = 0;
			timemili = milisecond;
		}

		if(timemili >= 60000)
		{
			minute = timemili / 60000;
			rest = timemili % 60000;
			milisecond = rest;
			second = 0;
			timemili = milisecond;
		}

		// What is left below 1000 ms is the millisecond field, whichever steps ran.
		if(timemili >= 1000)
		{
			second = timemili / 1000;
		}

		milisecond = timemili % 1000;

		if(showmili)
		{
			// The last field is in hundredths, so 3723450 ms prints "01:02:03.45", which
			// String2TimeMili reads back.
			retTime = signal + dftime.format(hour) + ":" + dftime.format(minute) + ":" + dftime.format(second) + "." + dftime.format(milisecond / 10);
		}
		else
		{
			// Without showmili the milliseconds are dropped, not rounded: 1999 ms prints
			// "00:00:01".
			retTime = signal + dftime.format(hour) + ":" + dftime.format(minute) + ":" + dftime.format(second);
		}

		return(retTime);
	}


	/**
	 * Calcula o tempo restante para trás (negativo) ou para frente (positivo)
	 *  
	 * @param timeTrhough (long)
	 * @param timePass (long)
	 * 
	 * @return (long)
	 */
	public static long getRemainTime(long timeTrhough, long timePass)
	{
		// Positive while timeTrhough lies after timePass, negative once timePass has gone beyond
		// it.
		long rTime = timeTrhough - timePass;

		return(rTime);
	}

	
	/**
	 * Calcula a distância ideal baseando-se na velocidade
	 *  
	 * @param tspeed (double)
	 * @param tki (double)
	 * @param tstarttime (long)
	 * @param curtime (long)
	 * 
	 * @return (double)
	 */
	public static double getIdealDistance(double tspeed, double tki, long tstarttime, long curtime)
	{
		// If tspeed is in km/h, dividing by 3.6 gives m/s, and multiplying by the elapsed
		// milliseconds over 1000 gives metres covered since tstarttime. tki is added unchanged, so
		// it must be in that same unit. Example: 36 km/h for 60000 ms from tki 0 gives 600.0; the
		// sum is rounded to three decimals.
		return(roundDouble((tspeed / 3.6) * ((curtime - tstarttime)) / 1000.00 + tki,3));
	}
	
	
	/**
	 * Retorna o texto das principais orientações cardeais
	 * 
	 * @param bearing (float)
	 * @return (String)
	 */
	public static String TextBearing(float bearing)
	{
	    String result = "";

	    // Each direction covers a 45 degree sector centred on it, e.g. 100 gives "E". North takes
	    // what is left: 337.5 up to 360, below 22.5, any value outside 0 to 360, and NaN, so -90
	    // gives "N".
	    if (bearing >= 22.5 && bearing < 67.5)
	    {
	        result = "NE";
	    }
	    else if (bearing >= 67.5 && bearing < 112.5)
	    {
	        result = "E";
	    }
	    else if (bearing >= 112.5 && bearing < 157.5)
	    {
	        result = "SE";
	    }
	    else if (bearing >= 157.5 && bearing < 202.5)
	    {
	        result = "S";
	    }
	    else if (bearing >= 202.5 && bearing < 247.5)
	    {
	        result = "SW";
	    }
	    else if (bearing >= 247.5 && bearing < 292.5)
	    {
	        result = "W";
	    }
	    else if (bearing >= 292.5 && bearing < 337.5)
	    {
	        result = "NW";
	    }
	    else
	    {
	        result = "N";
	    }
	    
		return(result);
	}
}
