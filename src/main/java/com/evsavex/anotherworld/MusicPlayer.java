/*
 * Plays music tracks loaded from .ogg files under the app's external files directory, using up to
 * three MediaPlayer instances: the track playing, one preloaded by prepare() at a seek offset, and
 * a short-lived one used while playNext swaps tracks. playNext hands over the preloaded player
 * when the musicIsPrepared flag is set, and otherwise loads the named file itself. The volume
 * given to setVolume is stored and applied to each player playNext sets up later. stopAndReset,
 * and release through it, free all three players and clear the flag.
 */
package com.evsavex.anotherworld;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

public class MusicPlayer
{
	/**
	 * Loaded and seeked by prepare(); playNext uses it only while musicIsPrepared is true, then
	 * takes ownership and nulls this field.
	 */
	private MediaPlayer preparedMusic = null;
	private MediaPlayer currentMusic = null;
	/**
	 * Holds the incoming track only inside playNext, until it replaces currentMusic.
	 */
	private MediaPlayer nextMusic = null;
	/**
	 * Applied to both stereo channels of every player; stays at 1.0 until setVolume is called.
	 */
	private float musicVolume = 1.0f;
	private boolean musicIsPrepared = false;

	public MusicPlayer()
	{

	}

	public final void pause()
	{
		try
		{
			// The isPlaying check skips pause when nothing is playing.
			if((currentMusic!=null)&&(currentMusic.isPlaying()))currentMusic.pause();
		}
		catch(Exception e)
		{
			e.printStackTrace();

		}
	}
	public final void resume()
	{
		try
		{
			if((currentMusic!=null)&&(!currentMusic.isPlaying()))currentMusic.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();

		}
		
	}
	/**
	 * Each player is freed in its own try block, so a failure on one still lets the others be
	 * released; each finally nulls the field so a released player is never touched again.
	 */
	public final void stopAndReset()
	{
	    try
	    {
        	if(currentMusic!=null)
        	{
        		if(currentMusic.isPlaying())currentMusic.stop();
        		currentMusic.release();
        	}
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        currentMusic=null;
	    }
    	
	    try
	    {
        	if(nextMusic!=null)
        	{
        		if(nextMusic.isPlaying())nextMusic.stop();
        		nextMusic.release();
        	}
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
        finally
        {
            nextMusic=null;
        }
	    	
        try
        {
        	if(preparedMusic!=null)
        	{
        		if(preparedMusic.isPlaying())preparedMusic.stop();
        		preparedMusic.release();
        	}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            preparedMusic=null;
            // Cleared so a later playNext loads by name instead of handing over a null player.
            musicIsPrepared=false;
        }
	
	}
	public final void stopCurrent()
	{
        try
        {
            if(currentMusic!=null)
            {
                if(currentMusic.isPlaying())currentMusic.stop();
                currentMusic.release();
                
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            currentMusic=null;
        }
        
	}
	/**
	 * A prepared player takes priority over the name: after prepare("a", 12.5f), playNext("b",
	 * true) plays "a" from 12.5 s and ignores "b". With a track already playing, the new one is
	 * set up before the old one is stopped.
	 */
	public final void playNext(String music,boolean looping)
	{
		if(currentMusic!=null)
		{
			if(musicIsPrepared)
			{
				musicIsPrepared=false;
				
				nextMusic=preparedMusic;
				preparedMusic=null;
			}
			else
			{
				String musicPath=getOggPath(music);
				try
				{
					nextMusic=new MediaPlayer();
                	nextMusic.setDataSource(musicPath);
                	nextMusic.prepare();
                	
                	nextMusic.start();
				}
				catch(Exception e)
				{
				    e.printStackTrace();
				    // The track that failed to load is dropped and the current one keeps playing.
				    nextMusic.release();
				    nextMusic=null;
				    return;
				}
			}
			// Volume and looping are applied to the incoming player whichever way it was obtained.
			nextMusic.setVolume(musicVolume,musicVolume);
			nextMusic.setLooping(looping);

			// The old track is stopped only after its successor is set up; the successor then takes its place.
			stopCurrent();
			currentMusic=nextMusic;
			nextMusic=null;
			try
			{
				currentMusic.start();
			}
			catch(Exception e)
			{
			    e.printStackTrace();
			}
		}
		else
		{
			if(musicIsPrepared)
			{
				musicIsPrepared=false;
				
				currentMusic=preparedMusic;
				preparedMusic=null;
			}
			else
			{ 
				String musicPath=getOggPath(music);
				try
				{
        			currentMusic=new MediaPlayer();
                	currentMusic.setDataSource(musicPath);
                	currentMusic.prepare();
                	
                	currentMusic.start();
				}
				catch(Exception e)
				{
				    e.printStackTrace();
				}
			}
			try
			{
    			currentMusic.setVolume(musicVolume,musicVolume);
    			if(currentMusic!=null)currentMusic.setLooping(looping);
    			currentMusic.start();
			}
            catch(Exception e)
            {
                e.printStackTrace();
            }
		}
		
	}
	public final void prepare(String music,float offsetSec)
	{
		// Any earlier preloaded player is released first, so only one is held at a time.
		if(preparedMusic!=null)
        {
		    try
		    {
    			if(preparedMusic.isPlaying())preparedMusic.stop();
    			preparedMusic.release();
		    }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                preparedMusic=null;
                musicIsPrepared=false;
            }
		}
		
		String musicPath=getOggPath(music);
		try
		{
			preparedMusic=new MediaPlayer();
        	preparedMusic.setDataSource(musicPath);
        	preparedMusic.prepare();
        	// Seconds become milliseconds: an offset of 1.5 seeks to 1500 ms.
        	preparedMusic.seekTo((int)(offsetSec*1000));
        	
        	// Set only after loading and seeking succeed; if either throws, playNext loads by name
        	// instead.
        	musicIsPrepared=true;
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
	}
	
	public final void release()
	{
		stopAndReset();
	}
	public final void setVolume(float vol)
	{
		musicVolume=vol;
		if(currentMusic!=null)currentMusic.setVolume(musicVolume,musicVolume);
		if(preparedMusic!=null)preparedMusic.setVolume(musicVolume,musicVolume);
		if(nextMusic!=null)nextMusic.setVolume(musicVolume,musicVolume);
	}
	/**
	 * Reports the playing position in seconds, for example 2500 ms gives 2.5; it is 0 when no
	 * track is current.
	 */
	public final double currentTime()
	{
		double dResult=0;
		if(currentMusic!=null)
		{
			dResult=((double)currentMusic.getCurrentPosition())/1000.0;
		}
		else
		{
			dResult=0;
		}
		
		return dResult;
	}
	/**
	 * Turns a track name such as "intro" into <external files dir>/OGG/intro.ogg; without an
	 * application context it builds the same OGG folder under the package's data directory on
	 * shared storage.
	 */
	private String getOggPath(String musicPath)
	{
		Context c=AnotherWorldApplication.getContext();
		if(c!=null)
		{
			musicPath=c.getExternalFilesDir(null).toString()+"/OGG/"+musicPath+".ogg";
		}
		else
		{
			musicPath = Environment.getExternalStorageDirectory()+"/Android/data/com.evsavex.anotherworld/files/OGG/"+musicPath+".ogg";	
		}
		
		return musicPath;
	}
}
