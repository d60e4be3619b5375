/*
 * Holds one track's type, name, Ki, Kf, speed, time and start time as strings, reachable through
 * both the public fields and the getters.
 */
package com.eltevo.mobile.rallylite;

public class TrackRecords {

	public String Type;
	public String Track;
	public String Ki;
	public String Kf;
	public String Speed;
	public String Time;
	public String Starttime;
	
    /**
     * All seven parameters are strings, so only their order decides which field each value lands
     * in.
     */
    public TrackRecords(String Type, String Track, String Ki,String Kf, String Speed, String Time, String Starttime)
    {
      this.Type=Type;
      this.Track=Track;
      this.Ki=Ki;
      this.Kf=Kf;
      this.Speed=Speed;
      this.Time=Time;
      this.Starttime=Starttime;
    }

    public String getType(){
      return Type;
    }
    
    public String getTrack(){
        return Track;
    }
    
    public String getKi(){
        return Ki;
    }
    
    public String getKf(){
        return Kf;
    }
    
    public String getSpeed(){
        return Speed;
    }
    
    public String getTime(){
        return Time;
    }

    public String getStarttime(){
        return Starttime;
    }
}
