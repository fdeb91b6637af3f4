/*
 * Runs a reader thread for one device connection and turns the connector's size-prefixed packets
 * into controller events. Packets come either from a synchronous readPacket loop in run or, when
 * the connector supports asynchronous reading, through the dataRead and readError callbacks while
 * run waits on shouldRunLock; both paths end in processPacket. Until a CONFIG_COMPLETE report
 * arrives, only version, protocol, button metadata and config reports are applied to the
 * Configuration; setValidConnection then records the result once, fires the connection event and
 * cancels the 15 second timeout. Handshake packets are passed to a thread blocked in
 * sendMessageWaitOnHandshakeResponse through lastHandshakeResultLock, and stop ends everything by
 * clearing shouldRun and disconnecting.
 */
package com.ixrilia.zc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing IAsyncReadListener lets a connector that supports asynchronous reading deliver
 * bytes to dataRead and errors to readError instead of being polled by run.
 */
class ZcpProtocolHandler implements Runnable, IAsyncReadListener
{
	private static final String THREAD_NAME = "com.ixrilia.zc.ZcpProtocolHandler";
	
	/* READ RESULTS */
	
    private static final int END_OF_STREAM = -1;
    /**
     * Results returned by readPacket; readError accepts only connector error codes equal to
     * END_OF_STREAM or IO_EXCEPTION.
     */
    private static final int IO_EXCEPTION = -2;
    
    private static final int NORMAL_READ = 0;
    
	/* CONNECTOR */
    
	private IStreamConnector connector;
	/**
	 * Buffer passed to connector.read and replaced by whatever array it returns; byte 0 holds the
	 * packet size.
	 */
	private byte[] rawPacket;
	/**
	 * Payload without the size byte. It is only grown, never shrunk, so its length can exceed
	 * packetSize and reads must be bounded by packetSize.
	 */
	private byte[] packet;
	/**
	 * Signed value of the size byte; zero means there is nothing to process.
	 */
	private int packetSize;
	
	
	/* THREAD INFORMATION */
	
	private Thread thread;
	/**
	 * Monitor on which run waits in asynchronous mode and which stop notifies.
	 */
	private Object shouldRunLock = new Object();
	/**
	 * Volatile because stop, the timer task and the callbacks change or read it from other
	 * threads.
	 */
	private volatile boolean shouldRun = true;
	
	
	
	/**
	 * Receives every event produced from packets.
	 */
	private Controller controller;
	/**
	 * Filled from version, protocol, metadata and config reports during validation, then handed to
	 * the controller.
	 */
	private Configuration configuration;
	
	/* button state information */
	
	private short[] oldButtonsDown;
	/**
	 * Keycodes of the previous and current button report, padded with KEYCODE_NO_EVENT and
	 * expected in ascending order.
	 */
	private short[] newButtonsDown;
	
	/* joystick state information */
	
	private int cLastX;
	/**
	 * Last position from continuous joystick reports, used to drop repeats; other joystick reports
	 * leave these unchanged.
	 */
	private int cLastY;
	
	/* CONNECTION VALIDATION DATA */
	
	private volatile boolean validationComplete;
	/**
	 * Only meaningful once validationComplete is true.
	 */
	private volatile boolean isValidConnection;
	/**
	 * Guards the one-time validation transition, scheduling of the timeout, and the wait in
	 * waitForValidation.
	 */
	private Object connectionValidationLock = new Object();
	
	
	/* TIMEOUT HANDLING */
	
	private Timer timer;
	/**
	 * Set by run when connecting fails; read through getConnectionException.
	 */
	private Throwable connectionException = null;
	// time allowed between connect and a validated connection
	private static final long TIMEOUT_MS = 15000;
	
	/* HANDSHAKE INFO */
	// Used to validate the protocol headers.
	private static final byte THDR_DATA_INPUT = -95;
	/**
	 * Written at message byte 1, right after the size byte, in outgoing requests.
	 */
	private static final byte THDR_DATA_OUTPUT = -94;

	
	/* REPORT IDs */
	
	// Message type of handshake messages (upper nibble of the header)
	private static final byte HANDSHAKE_MESSAGE_TYPE = (byte) 0;
	/**
	 * Masked against packet[0]; the byte is promoted to int with sign extension, so any negative
	 * first byte fails the zero test and only values 0 to 15 count as handshakes.
	 */
	private static final byte MESSAGE_TYPE_MASK = (byte) 0xF0;
	
	// Handshake success return codes
	private static final byte HANDSHAKE_NOT_READY = (byte) 1;
	/**
	 * Only this code makes setDeviceLocalName return true.
	 */
	private static final byte HANDSHAKE_SUCCESSFUL = (byte) 0;
	// Handshake error return codes
	private static final byte HANDSHAKE_ERR_INVALID_REPORT_ID = (byte) 2;
	private static final byte HANDSHAKE_ERR_UNSUPPORTED_REQUEST = (byte) 3;
	private static final byte HANDSHAKE_ERR_INVALID_PARAMETER = (byte) 4;
	private static final byte HANDSHAKE_ERR_UNKNOWN = (byte) 14;
	private static final byte HANDSHAKE_ERR_FATAL = (byte) 15;
	// Local handshake result values
	private static final byte HANDSHAKE_NO_VALUE = (byte) -1;
	/**
	 * Recorded for a handshake byte in the 0 to 15 range that is not one of the codes above.
	 */
	private static final byte HANDSHAKE_UNRECOGNIZED = (byte) -2;
	
	
	// Input report ids
	private static final byte INPUT_REPORT_ID_IXRILIA_VERSION = (byte) 3;
	/**
	 * Report ids are read from packet[1] of data input packets.
	 */
	private static final byte INPUT_REPORT_ID_2AXIS_JOYSTICK_8_BIT = (byte) 8;
	private static final byte INPUT_REPORT_ID_2AXIS_JOYSTICK_16_BIT = (byte) 9;
	private static final byte INPUT_REPORT_ID_2AXIS_JOYSTICK_32_BIT = (byte) 10;
	/**
	 * Handled by the 8-bit joystick path, but reported only when the position differs from cLastX
	 * and cLastY.
	 */
	private static final byte INPUT_REPORT_ID_CONTINUOUS_RAW_SCALED_2AXIS_JOYSTICK_8_BIT = (byte) -3;
	private static final byte INPUT_REPORT_ID_BUTTON_META_DATA = (byte) 4;
	private static final byte INPUT_REPORT_ID_CONFIG_RESPONSE = (byte) 5;
	private static final byte INPUT_REPORT_ID_BUTTONS = (byte) 7;
	private static final byte INPUT_REPORT_BATTERY = (byte) 17;
	/**
	 * Accepted during validation along with the version, metadata and config reports.
	 */
	private static final byte INPUT_REPORT_ID_PROTOCOL_VERSION = (byte) 27;
	
	// Output report ids
	private static final byte OUTPUT_REPORT_ID_SET_DEVICE_LOCAL_NAME = 24;
	/**
	 * How long setDeviceLocalName waits for the handshake reply.
	 */
	private static final long SET_DEVICE_LOCAL_NAME_TIMEOUT_MS = 2500; // 2.5 secs
	/**
	 * Written as the size byte, which counts the bytes after it, so the message array is one byte
	 * longer.
	 */
	private static final int SET_DEVICE_NAME_MSG_LENGTH = 35;
	private static final String UTF8_ENCODING_STR = "UTF-8";
	/**
	 * Limit in UTF-8 bytes, not characters; with the 4 header bytes, 4 + 31 = 35 leaves the last
	 * message byte (index 35) for the null terminator.
	 */
	private static final int MAX_FRIENDLY_NAME_LENGTH_WITHOUT_NULL_TERMINATOR = 31;
	
	// config definitions
	private static final byte CONFIG_COMPLETE = (byte) -1;
	
    /**
     * Config type codes, read from byte 2 of a config response report.
     */
    private static final byte CONFIG_BUTTON_COUNT = 1;
    private static final byte CONFIG_TWO_AXIS_JOYSTICK_COUNT = 2;
    private static final byte CONFIG_TWO_AXIS_JOYSTICK_BITS_PER_SAMPLE = 3;
    private static final byte CONFIG_BATTERY_MAX_LEVEL = 14;
    private static final byte CONFIG_BATTERY_MIN_LEVEL = 15;
    private static final byte CONFIG_BATTERY_WARNING_LEVEL = 16;

    
	/* MIN PACKET SIZES */
    
    private static final int MIN_2AXIS_JOYSTICK_8_BIT_PACKET_SIZE = 5;
    /**
     * Minimum sizes count the THDR byte and report id; for example 2 + joystick id byte + two
     * 2-byte axes = 7.
     */
    private static final int MIN_2AXIS_JOYSTICK_16_BIT_PACKET_SIZE = 7;
    /**
     * 2 header bytes + joystick id + two 4-byte axes = 11.
     */
    private static final int MIN_2AXIS_JOYSTICK_32_BIT_PACKET_SIZE = 11;
    /**
     * 2 header bytes + NUM_KEYS_PER_REPORT keycodes = 8.
     */
    private static final int MIN_BUTTON_PACKET_SIZE = 8;
    private static final int MIN_BUTTON_META_DATA_PACKET_SIZE = 37;
    /**
     * 2 header bytes + one 16-bit level = 4.
     */
    private static final int MIN_BATTERY_PACKET_SIZE = 4;
    private static final int MIN_VERSION_PACKET_SIZE = 45;
    /**
     * 2 header bytes + config type byte + 32-bit value = 7.
     */
    private static final int MIN_CONFIG_PACKET_SIZE = 7;
    /**
     * 2 header bytes + three 16-bit version fields = 8.
     */
    private static final int MIN_PROTOCOL_VERSION_PACKET_SIZE = 8;
    
    /* KEYCODES */
    
	private static final short KEYCODE_NO_EVENT = 254;
	/**
	 * A keycode the button diff clears to KEYCODE_NO_EVENT instead of reporting as pressed.
	 */
	private static final short KEYCODE_ERROR_ROLLOVER = 255;
	
    /**
     * Keycode slots per button report and the length of both button arrays.
     */
    private static final int NUM_KEYS_PER_REPORT = 6;
    
    /**
     * Index of the first payload byte, after the THDR byte and the report id.
     */
    private static final int KEY_START_INDEX = 2;
    
    /* CHECK ALIVE TIMEOUT */
    
	private static final long JOIN_CHECK_ALIVE_MS = 250;
	
	
	/**
	 * HANDSHAKE_NO_VALUE (-1) until a handshake packet sets it; written by the reader under
	 * lastHandshakeResultLock.
	 */
	private volatile byte lastHandshakeResult;
	private Object lastHandshakeResultLock;
	
	

	
	public boolean isConnected()
	{
		// True only after validation found the configuration valid and while the connector reports
		// itself connected.
		return connector != null && connector.isConnected() && isValidConnection;
	}

	public ZcpProtocolHandler(Controller controller, IStreamConnector connector)
	{
		this.controller = controller;
		
		// Created here but not started until start is called.
		this.thread = new Thread(this, THREAD_NAME);
		
		this.lastHandshakeResultLock = new Object();
		// -1 is HANDSHAKE_NO_VALUE.
		this.lastHandshakeResult = -1;
		
		this.connector = connector;

		oldButtonsDown = new short[NUM_KEYS_PER_REPORT];
		newButtonsDown = new short[NUM_KEYS_PER_REPORT];
		
		// Both lists start as empty sets, so the first button report reports each listed key as
		// pressed.
		for (int i = 0; i < oldButtonsDown.length; i++)
		{
			oldButtonsDown[i] = KEYCODE_NO_EVENT;
			newButtonsDown[i] = KEYCODE_NO_EVENT;
		}
		
		configuration = new Configuration();
		
		// Used once, by run, to schedule the validation timeout.
		timer = new Timer();
	}
	
	
	
	/* THREAD MANAGEMENT FUNCTIONS */
	
	public void start() throws IOException
	{
		// Runs run on the new thread; a Thread can only be started once, so a second call throws
		// IllegalThreadStateException.
		thread.start();
	}

	public void stop() throws IOException
	{
		// Clearing shouldRun under the lock and then notifying guarantees that run, waiting in
		// asynchronous mode, rechecks the flag and leaves its wait loop.
		synchronized(shouldRunLock)
		{
			shouldRun = false;
			// wake up thread if sleeping
			shouldRunLock.notify();
		}
		// disconnect in case thread is blocked on a native read
		connector.disconnect();
	}
	
	/**
	 * Lets the reader thread, the timer task and the callbacks stop the handler where IOException
	 * cannot be thrown; a failure is only printed.
	 */
	private void safeStop()
	{
		try
        {
            stop();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * The caller must hold o's monitor, since o.wait requires it. Elapsed time is counted as 250
	 * ms per wait even if o is notified sooner; with a timeout of 1000 the loop waits at most four
	 * times.
	 */
	public void join(long timeout, Object o) throws InterruptedException
	{
	    long totalTimeElapsed = 0;
	    while (totalTimeElapsed < timeout && thread.isAlive())
		{
			o.wait(JOIN_CHECK_ALIVE_MS);
			totalTimeElapsed += JOIN_CHECK_ALIVE_MS;
		}
		// A reader thread that is still alive is only reported on standard error; nothing is
		// thrown.
		if (thread.isAlive())
		{
			System.err.println(this.getClass().getName() + ":Failed to join() with reader thread; reader thread did not properly exit");
		}
	}
	
	
	public Throwable getConnectionException()
	{
		return connectionException;
	}

	/**
	 * Reader thread: connects, then either reads packets synchronously or, with
	 * asynchronous reading, waits until stopped.
	 */
	public void run()
	{
	    // Cleared so a failure from an earlier run is not reported again.
	    connectionException = null;
	    boolean asyncReading = false;
        try
        {
        	asyncReading = false;
            // The listener is registered before connect so callbacks are in place as soon as the
            // connection opens.
            asyncReading = connector.supportsAsyncReading();
        	if (asyncReading)
        	{
        		connector.setAsyncReadListener(this);
        	}
        	connector.connect();
        }
        catch (SecurityException e)
        {
            // A SecurityException is always recorded and stops the handler.
            connectionException = e;
            safeStop();
        }
        catch (IOException e)
        {
            // If stop was already called, the IOException comes from its disconnect and is not
            // recorded as a connection failure.
            if (shouldRun)
            {
                connectionException = e;
                safeStop();
            }
        }
        
		// After a failed connect shouldRun is false, so no timeout is scheduled, both read loops
		// are skipped and the end of run marks validation as failed.
		if (shouldRun)
		{
			// Fires TIMEOUT_MS after connect; if validation has not completed it stops the
			// handler, and run then ends with setValidConnection(false).
			TimerTask task = new TimerTask()
			{
				public void run()
	            {
			        if (!validationComplete)
			        {
	            	    safeStop();
			        }
			        
	    			if (timer != null)
	    			{
	    				timer.cancel();
	            		timer = null;
	    			}
	            }
			};
			// Under the validation lock, so a validation that already completed and stopped the
			// timer is seen and no timeout is scheduled.
			synchronized (connectionValidationLock)
			{
				// timer is null once setValidConnection has cancelled it, so a validation that
				// finished during connect schedules nothing.
				if (!validationComplete && timer != null)
					timer.schedule(task, TIMEOUT_MS);
			}
		}
		
		if (!asyncReading)
		{
		
			// Synchronous mode: this thread reads and processes each packet itself.
			while (shouldRun)
			{
				int readResult = readPacket();
		
				// stop disconnects the connector, which can make the blocked read return; checking
				// the flag leaves the loop without handling that result.
				if (!shouldRun)
				{
					break;
				}
				
				if (readResult == NORMAL_READ)
				{
					// Zero comes from an empty packet or from a size field larger than the data
					// read.
					if (packetSize == 0)
		            {
		                continue;
		            }
		            processPacket();
				}
				else
				{
		            processNonNormalRead(readResult);	// sets shouldRun to false
				}
			}	
		}
		else
		{
			// Asynchronous mode: packets are processed in dataRead, so this thread only waits
			// until stop clears shouldRun.
			synchronized (shouldRunLock)
			{
				while (shouldRun)
				{
					try
                    {
                        shouldRunLock.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
				}
			}

		}
		
		// A disconnection event is fired only for a connection validated as valid; a run that ends
		// before validation marks it invalid, which also releases waitForValidation.
		if (validationComplete)
		{
		    if (isValidConnection)
		    {
		        controller.fire_disconnectionEvent();
		    }
		}
		else
		{
		    setValidConnection(false);
		}
	}

    /**
     * Every non-normal result stops the handler if it is still running; an unknown code
     * additionally throws IllegalStateException after stopping.
     */
    private void processNonNormalRead(int readResult)
    {
    	switch(readResult)
    	{
    	case IO_EXCEPTION:
    		if (shouldRun)
    		{
    			safeStop();
    		}
    		break;
    	case END_OF_STREAM:
            if (shouldRun)
            {
            	safeStop();
            }
    		break;
    	default:
            if (shouldRun)
            {
            	safeStop();
            }
    		throw new IllegalStateException();
    	}
    }
    
    /**
     * Maps the connector's error code to a read result and handles it as the synchronous loop
     * would; any other code throws IllegalStateException.
     */
    public void readError(int errorCode)
    {
    	int readResult;
    	switch (errorCode)
    	{
    	case END_OF_STREAM:
    		readResult = END_OF_STREAM;
    		break;
    	case IO_EXCEPTION:
    		readResult = IO_EXCEPTION;
    		break;
    	default:
    		throw new IllegalStateException();
    	}
    	
    	processNonNormalRead(readResult);
    }
    
	/**
	 * Processes each complete packet in the segment and returns how many bytes were consumed from
	 * segmentOffset. With offset 0, length 5 and bytes 2,a,b,3,c the first packet (a,b) is
	 * processed and 3 is returned, since the second needs 3 data bytes but only 1 is present.
	 */
	public int dataRead(byte[] segment, int segmentOffset, int segmentLength)
	{
		int totalDataConsumed = segmentOffset;
		int safeDataEnd = segmentOffset + segmentLength;
		// consume one packet at a time -- track remaining bytes consumed,
		// starting at the segment offset
		while(totalDataConsumed < safeDataEnd && (segment[totalDataConsumed] + totalDataConsumed < safeDataEnd))
		{
			// The size byte is signed, so a value of 128 or more reads as negative.
			packetSize = segment[totalDataConsumed];
			
			// A negative size is treated as end of stream and the whole segment is reported
			// consumed.
			if (packetSize < 0)
			{
				processNonNormalRead(END_OF_STREAM);
				return segmentLength;
			}
			
			// need to allocate a new buffer that is (byteCount)
			if (packet == null || packet.length < packetSize)
			{
				packet = new byte[packetSize];
			}
			
			System.arraycopy(segment, totalDataConsumed + 1, packet, 0, packetSize);
			// Skips the size byte and the payload to reach the next packet's size byte.
			totalDataConsumed += (1 + packetSize);
			
			processPacket();
		}
		return totalDataConsumed - segmentOffset;
	}
	
	/**
     * Sets packet to be a byte array that holds the contents of the current
     * packet (without the size header byte) and packetSize to its size field.
     * <P>
     * This method does not throw.
     * @return One of END_OF_STREAM, IO_EXCEPTION, or NORMAL_READ
     */
	private int readPacket()
	{
		
		try
        {
            // The previous buffer is offered back so the connector can reuse it.
            rawPacket = connector.read(rawPacket);
        }
        catch (IOException e)
        {
        	boolean swallowIt = shouldRun;
            return IO_EXCEPTION;
        }
		
		
		// A null buffer from the connector means the stream has ended.
		if (rawPacket == null)
		{
			return END_OF_STREAM;
		}
		
        packetSize = rawPacket[0];
        
        if (packetSize < 0)
        {
            return END_OF_STREAM;
        }
        
        // A size larger than the bytes received sets packetSize to 0, so run skips the packet
        // instead of stopping.
        if (packetSize > rawPacket.length - 1)
        {
            // size field exceeds the data received; skip this packet
            packetSize = 0;
            return NORMAL_READ;
        }
        
        if (packet == null || packet.length < packetSize)
        {
            packet = new byte[packetSize];
        }
        System.arraycopy(rawPacket, 1, packet, 0, packetSize);
        
        return NORMAL_READ;
	}

	private void processPacket()
	{
		// Guards the packet[0] access for empty packets from dataRead.
		if (packetSize == 0)
		{
			return;
		}
		
        // Data input packets carry their report id in packet[1]; anything else is checked as a
        // handshake below.
        if (packet[0] == THDR_DATA_INPUT)
        {
            // A data packet without a report id is dropped.
            if (packetSize < 2)
            {
                return;
            }
            
            // Before validation only the reports that build the configuration pass; all others are
            // dropped.
            if (!validationComplete)
            {
    			switch (packet[1])
    			{
    			case INPUT_REPORT_ID_IXRILIA_VERSION:
    			case INPUT_REPORT_ID_BUTTON_META_DATA:
    			case INPUT_REPORT_ID_CONFIG_RESPONSE:
    			case INPUT_REPORT_ID_PROTOCOL_VERSION:
    				break;
    			default:
    				// if we're still validating -- only process version packets, button meta data and config
    				// if we already know if we have a good connection, process all the packets
    				return;
    	    	}
            }
        	else
        	{
        		// Once validation has failed, every data report is dropped.
        		if (!isValidConnection)
        		{
        			return;
        		}
        	}

			switch (packet[1])
            {
			case INPUT_REPORT_BATTERY:
            	if (packetSize < MIN_BATTERY_PACKET_SIZE)
            	{
            		break;
            	}
            	
            	// Big-endian 16-bit level clamped to the configured range; with minimum 10 and
            	// maximum 100, a level of 120 is reported as 100 and 5 as 10.
            	int batteryLevel = getUint16(packet, KEY_START_INDEX);
            	
            	int fullBatteryIndicatorValue = configuration.getMaximumBatteryLevel();
            	int warningBatteryIndicatorValue = configuration.getWarningBatteryLevel();
            	int minimumBatteryIndicatorValue = configuration.getMinimumBatteryLevel();
            	
            	// clamp the level to the configured range
            	if (batteryLevel < minimumBatteryIndicatorValue)
            	{
            		batteryLevel = minimumBatteryIndicatorValue;
            	}
            	else if (batteryLevel > fullBatteryIndicatorValue)
            	{
            		batteryLevel = fullBatteryIndicatorValue;
            	}

            	controller.fire_batteryUpdate(batteryLevel, fullBatteryIndicatorValue, warningBatteryIndicatorValue, minimumBatteryIndicatorValue);
            	
            	break;
            case INPUT_REPORT_ID_PROTOCOL_VERSION:
            	if (packetSize < MIN_PROTOCOL_VERSION_PACKET_SIZE)
            	{
            		break;
            	}

            	// Three big-endian 16-bit fields at bytes 2-3, 4-5 and 6-7.
            	int protocolVersionMajor = getUint16(packet, KEY_START_INDEX);
            	int protocolVersionMinor = getUint16(packet, KEY_START_INDEX + 2);
            	int protocolVersionRevision = getUint16(packet, KEY_START_INDEX + 4);
            	
            	configuration.setProtocolVersionMajor(protocolVersionMajor);
            	configuration.setProtocolVersionMinor(protocolVersionMinor);
            	configuration.setProtocolVersionRevision(protocolVersionRevision);
            	
				break;
            case INPUT_REPORT_ID_IXRILIA_VERSION:
            	if (packetSize < MIN_VERSION_PACKET_SIZE)
            	{
            		break;
            	}

            	// Layout: firmware major, minor and revision at bytes 2 to 7, platform id at 8-9,
            	// model id at 10-11, name length at 12, name from byte 13.
            	int firmwareVersionMajor = getUint16(packet, KEY_START_INDEX);
            	int firmwareVersionMinor = getUint16(packet, KEY_START_INDEX + 2);
            	int firmwareVersionRevision = getUint16(packet, KEY_START_INDEX + 4);
 
            	int platformId = getUint16(packet, KEY_START_INDEX + 6);
            	int modelId = getUint16(packet, KEY_START_INDEX + 8);
            	
            	short modelNameLength = getUint8(packet, KEY_START_INDEX + 10);
            	// The name must fit in the packet; with packetSize 45, a name length of 40 gives
            	// 13 + 40 = 53 and the report is ignored.
            	if (KEY_START_INDEX + 11 + modelNameLength > packetSize)
            	{
            		break;
            	}
            	String modelName = getString(packet, KEY_START_INDEX + 11, modelNameLength);

            	configuration.setFirmwareVersionMajor(firmwareVersionMajor);
            	configuration.setFirmwareVersionMinor(firmwareVersionMinor);
            	configuration.setFirmwareVersionRevision(firmwareVersionRevision);

            	// model info
            	configuration.setPlatformId(platformId);
            	configuration.setModelId(modelId);
            	configuration.setModelName(modelName);
            	
                break;
            case INPUT_REPORT_ID_BUTTON_META_DATA:
            	if (packetSize < MIN_BUTTON_META_DATA_PACKET_SIZE)
            	{
            		break;
            	}
            	
            	// Layout: button id at byte 2, game action at 3, label length at 4, UTF-8 label
            	// from byte 5.
            	short buttonId = getUint8(packet, KEY_START_INDEX);
            	short buttonAction = getUint8(packet, KEY_START_INDEX + 1);
            	
            	short buttonMappingNameSize = getUint8(packet, KEY_START_INDEX + 2);
            	if (KEY_START_INDEX + 3 + buttonMappingNameSize > packetSize)
            	{
            		break;
            	}
            	
            	String labelStr = getString(packet, KEY_START_INDEX + 3, buttonMappingNameSize);
            	
            	// Metadata is stored only for ids below the button count, so the
            	// CONFIG_BUTTON_COUNT response must be applied first.
            	if (buttonId < configuration.getButtonCount())
            	{
                	configuration.setButtonGameAction(buttonId, buttonAction);
                	configuration.setButtonLabel(buttonId, labelStr);
            	}
            	
                break;
            case INPUT_REPORT_ID_CONFIG_RESPONSE:
            	if (packetSize < MIN_CONFIG_PACKET_SIZE)
            	{
            		break;
            	}
            	
	        	// The type byte is followed by a big-endian 32-bit value at bytes 3 to 6.
	        	byte configType = packet[KEY_START_INDEX];
				int configValue = getInt32(packet,KEY_START_INDEX + 1);
	    			
				switch(configType)
	    		{
				// these are configuration values
	    		case CONFIG_BUTTON_COUNT:
                	configuration.setButtonCount(configValue);
	    			break;
	    		case CONFIG_TWO_AXIS_JOYSTICK_COUNT:
	            	configuration.setJoystickCount(configValue);
	    			break;
	    		case CONFIG_TWO_AXIS_JOYSTICK_BITS_PER_SAMPLE:
                	configuration.setJoystickBitsPerSample(configValue);
	    			break;
	    		case CONFIG_BATTERY_MIN_LEVEL:
	    			configuration.setMinimumBatteryLevel(configValue);
	    			break;
	    		case CONFIG_BATTERY_MAX_LEVEL:
	    			configuration.setMaximumBatteryLevel(configValue);
	    			break;
	    		case CONFIG_BATTERY_WARNING_LEVEL:
	    			configuration.setWarningBatteryLevel(configValue);
	    			break;
				// when we receive the "complete" packet, that means there are no more config messages for us to read
	    		case CONFIG_COMPLETE:
		    		// Only the first CONFIG_COMPLETE counts; later ones change nothing once
		    		// validation is done.
		    		if (!validationComplete)
		    		{
		    			// Runs before setValidConnection, so the writes of configureConnection
		    			// happen before the connection event is fired.
		    			configureConnection();
		    			setValidConnection(configuration.isValid()); 
		                // Note -- this will call controller.setConfiguration and controller.fire_connectionEvent()
		    		}
	    			break;
	    		default:
	    			// break without changing any configuration values
	    			break;
	    		}
				break;
				
            case INPUT_REPORT_ID_BUTTONS: // 7
            	if (packetSize < MIN_BUTTON_PACKET_SIZE)
            	{
            		break;
            	}
            	
            	short c;
            	int oldIndex;
            	int newIndex;
            	
            	// Copies the keycodes from bytes 2 to 7 into newButtonsDown.
            	for (c = 0, newIndex = KEY_START_INDEX; newIndex < NUM_KEYS_PER_REPORT + KEY_START_INDEX; c++, newIndex++)
            	{
            		newButtonsDown[c] = getUint8(packet, newIndex);
            	}

            	// walk both sorted (ascending) button lists together
            	
            	oldIndex = newIndex = 0;
            	
            	// A key roll-over entry on the new list is cleared to "no event".
            	// The new list is copied over the old list at the end.
            	while(newIndex < newButtonsDown.length && newButtonsDown[newIndex] != KEYCODE_NO_EVENT)
            	{
                	// Merges two ascending lists in which KEYCODE_NO_EVENT (254) sorts after real
                	// keycodes. For old 4,6 and new 4,5: 4 equals 4 so oldIndex moves to 6; 5 is
                	// below 6 so 5 is pressed; the loop stops at the padding and the tail loop
                	// releases 6.
                	if (newButtonsDown[newIndex] == KEYCODE_ERROR_ROLLOVER)
                	{
                		newButtonsDown[newIndex] = KEYCODE_NO_EVENT;
                	}
                	else if (oldIndex < oldButtonsDown.length && newButtonsDown[newIndex] == oldButtonsDown[oldIndex])
            		{
            			// key state did not change, move on to the next key
            			oldIndex++;
            		}
            		else if (oldIndex >= oldButtonsDown.length || newButtonsDown[newIndex] < oldButtonsDown[oldIndex])
            		{
            			// key press, oldIndex does not change, advance newIndex
            			controller.fire_buttonPressed((short)newButtonsDown[newIndex]);
            		}
            		else
            		{
            			// key release, newIndex does not change, advance oldIndex
            			controller.fire_buttonReleased((short)oldButtonsDown[oldIndex]);

            			// Cancels the newIndex++ below, so the same new keycode is compared with
            			// the next old one.
            			newIndex--;
            			oldIndex++; // advance
            		}
                	newIndex++;
            	}
            	
            	// Old keycodes left after the new list ended are no longer down and are released.
            	while(oldIndex < oldButtonsDown.length && oldButtonsDown[oldIndex] != KEYCODE_NO_EVENT)
            	{
        			controller.fire_buttonReleased((short)oldButtonsDown[oldIndex]);
        			oldIndex++;            		
            	}
            	
            	// The new list, with any rollover entries already cleared, becomes the baseline
            	// for the next report.
            	for (int dest = 0; dest < oldButtonsDown.length; dest++)
            	{
            		oldButtonsDown[dest] = newButtonsDown[dest];
            	}
            	
                break;
            case INPUT_REPORT_ID_2AXIS_JOYSTICK_8_BIT: // 8
            case INPUT_REPORT_ID_CONTINUOUS_RAW_SCALED_2AXIS_JOYSTICK_8_BIT: // -tive
                if (packetSize < MIN_2AXIS_JOYSTICK_8_BIT_PACKET_SIZE)
                {
                	break;
                }
            	// Only the low 7 bits of byte 2 form the joystick id; x and y are signed bytes at
            	// 3 and 4.
            	byte joystickId = (byte) ( packet[KEY_START_INDEX] & 127);
                byte x_byte = getInt8(packet, KEY_START_INDEX + 1);
                byte y_byte = getInt8(packet, KEY_START_INDEX + 2);

            	// Only continuous reports update cLastX and cLastY and are dropped when unchanged;
            	// plain 8-bit reports are always passed on.
            	if (packet[1] == INPUT_REPORT_ID_CONTINUOUS_RAW_SCALED_2AXIS_JOYSTICK_8_BIT)
            	{
                	if (x_byte != cLastX || y_byte != cLastY)
                	{
	                	cLastX = x_byte;
	                	cLastY = y_byte;	
                	}
                	else
                	{
                		// position unchanged, nothing to report
                		break;
                	}
            	}
            	
            	// now report the event
				controller.fire_joystickMoved(joystickId,
                            					x_byte,
                                                y_byte,
                                                configuration.getMinJoystickValue(),
                                                configuration.getMaxJoystickValue(),
                                                configuration.getMinJoystickValue(),
                                                configuration.getMaxJoystickValue());

            	
            	break;
            case INPUT_REPORT_ID_2AXIS_JOYSTICK_16_BIT: // 9
            	if (packetSize < MIN_2AXIS_JOYSTICK_16_BIT_PACKET_SIZE)
                {
                	break;
                }
            	joystickId = (byte) ( packet[KEY_START_INDEX] & 127);
                // Signed big-endian 16-bit axes at bytes 3-4 and 5-6; the configured joystick
                // range is passed for both axes.
                short x_int16 = getInt16(packet, KEY_START_INDEX + 1);
                short y_int16 = getInt16(packet, KEY_START_INDEX + 1 + 2);
            	
                
                controller.fire_joystickMoved(joystickId,
                        x_int16,
                        y_int16,
                        configuration.getMinJoystickValue(),
                        configuration.getMaxJoystickValue(),
                        configuration.getMinJoystickValue(),
                        configuration.getMaxJoystickValue());
                
            	
                break;
            	
            	
            case INPUT_REPORT_ID_2AXIS_JOYSTICK_32_BIT: // 10
            	if (packetSize < MIN_2AXIS_JOYSTICK_32_BIT_PACKET_SIZE)
                {
                	break;
                }
            	joystickId = (byte) ( packet[KEY_START_INDEX] & 127);
                // Signed big-endian 32-bit axes at bytes 3 to 6 and 7 to 10.
                int x_32bit = getInt32(packet, KEY_START_INDEX + 1);
                int y_32bit = getInt32(packet, KEY_START_INDEX + 1 + 4);

            		
                
                controller.fire_joystickMoved(joystickId,
                        x_32bit,
                        y_32bit,
                        configuration.getMinJoystickValue(),
                        configuration.getMaxJoystickValue(),
                        configuration.getMinJoystickValue(),
                        configuration.getMaxJoystickValue());
                
            	
                break;
            default:
                break;
            }

            return;
        }
        
        // A first byte in 0 to 15 is a handshake reply to a message sent through
        // sendMessageWaitOnHandshakeResponse.
        if ((packet[0] & MESSAGE_TYPE_MASK) == 0)
        {
            // handshake
            synchronized (lastHandshakeResultLock)
            {
            	switch (packet[0])
            	{
            	case HANDSHAKE_SUCCESSFUL:  
            	case HANDSHAKE_ERR_FATAL:  
            	case HANDSHAKE_ERR_UNKNOWN:  
            	case HANDSHAKE_ERR_INVALID_PARAMETER:  
            	case HANDSHAKE_ERR_UNSUPPORTED_REQUEST:  
            	case HANDSHAKE_ERR_INVALID_REPORT_ID:  
    			case HANDSHAKE_NOT_READY:
            		// Known codes are stored as received so the waiting sender can tell success
            		// from each error.
            		lastHandshakeResult = packet[0];
            		break;
            	default:
            		lastHandshakeResult = HANDSHAKE_UNRECOGNIZED;
                	break;
            	}
                
                // Wakes a thread blocked in sendMessageWaitOnHandshakeResponse; it resumes after
                // this block releases the lock.
                lastHandshakeResultLock.notify();
            }
        }
    }
	
	/**
	 * Helper method in identifying if it is valid to request a change to the device
	 * local name
	 * @return true, if the device supports the ability to use setDeviceLocalName
	 */
	boolean supportsSetDeviceLocalNameMessageRequest()
	{
		// Model 3 on firmware 1.1 is excluded whatever its protocol version.
		int modelId = configuration.getModelId();
		if ((modelId == 3) && (configuration.getFirmwareVersionMajor() == 1) && (configuration.getFirmwareVersionMinor() == 1))
		{
			return false;
		}

		// Otherwise requires protocol version 1.1 or later: 1.0 gives false, 1.1 and 2.0 give
		// true.
		return configuration.getProtocolVersionMajor() > 1 ||
						configuration.getProtocolVersionMajor() == 1 && configuration.getProtocolVersionMinor() >= 1;
	}
	
	/**
	 * Converts the device local name into its UTF-8 bytes, checking that it is
	 * not blank and not longer than the maximum name length.
	 * @param deviceLocalName the new device local name
	 * @return the name as UTF-8 bytes
	 */
	private byte[] validateAndFormatDeviceLocalName(String deviceLocalName)
	{
		// make sure that the deviceLocalName is not blank
		if (deviceLocalName.trim().length() <= 0)
		{
			// A name of only whitespace is rejected.
			throw new IllegalArgumentException();
		}
		
		byte[] strAsBytes;
		try
		{
			strAsBytes = deviceLocalName.getBytes(UTF8_ENCODING_STR);
		}
		catch (UnsupportedEncodingException e)
		{
			// alert the caller to try again
			throw new IllegalStateException();
		}
		
		// The limit is in bytes, so 16 characters that each take 2 UTF-8 bytes (32 bytes) are
		// rejected.
		if (strAsBytes.length > MAX_FRIENDLY_NAME_LENGTH_WITHOUT_NULL_TERMINATOR)
		{
			throw new IllegalArgumentException();
		}
		
		return strAsBytes;
	}
	
	boolean setDeviceLocalName(String deviceLocalName)
	{
		// Depends on the version and protocol reports having been applied during validation;
		// throws IllegalStateException when unsupported.
		if (!supportsSetDeviceLocalNameMessageRequest())
		{
			throw new IllegalStateException();
		}
        // validate device local name
        byte[] strAsBytes = validateAndFormatDeviceLocalName(deviceLocalName);
        
        // create a byte array of the correct length to contain the entire message = byte header fields,
        // device name size, the actual device name, and a null terminator
        byte[] message = new byte[SET_DEVICE_NAME_MSG_LENGTH + 1];
        // Layout: size, THDR_DATA_OUTPUT, report id, name length, name from byte 4; unused bytes
        // stay zero from array creation.
        message[0] = SET_DEVICE_NAME_MSG_LENGTH;
        message[1] = THDR_DATA_OUTPUT;
        message[2] = OUTPUT_REPORT_ID_SET_DEVICE_LOCAL_NAME;
        message[3] = (byte) strAsBytes.length;
        
        // copy over the name
        System.arraycopy(strAsBytes, 0, message, 4, strAsBytes.length);
        // null terminate the entire message
        message[message.length - 1] = 0;
        
        // A reply that never arrives leaves -1, so a timeout returns false just like an error
        // code.
        byte handshakeResponseType = sendMessageWaitOnHandshakeResponse(message, SET_DEVICE_LOCAL_NAME_TIMEOUT_MS);
        return handshakeResponseType == HANDSHAKE_SUCCESSFUL;
	}

	private byte sendMessageWaitOnHandshakeResponse(byte[] message, long timeout)
	{
		// The lock is held across reset, write and wait; wait releases it so the reader thread can
		// record the reply and notify, and resetting under the lock keeps an earlier reply from
		// being taken for this one.
		synchronized (lastHandshakeResultLock)
		{
			// reset the handshake response field
			lastHandshakeResult = -1;
			
    		// send message
            try
            {
                connector.write(message);
                
            }
            catch (IOException e)
            {
                // A failed write stops the handler, but the method still waits up to the timeout
                // before returning.
                if (shouldRun)
                {
                	safeStop();
                }
            }
            
            
			
            // wait for response
    		try
            {
                // An interrupt or an early wake-up returns whatever value is current at that
                // moment.
                lastHandshakeResultLock.wait(timeout);
            }
            catch (InterruptedException e)
            {
            }
            
			return lastHandshakeResult;			
		}
	}

	/**
	 * Called from processPacket once the configuration of the connection has
	 * been read. Keeps configuration functions confined to one area.
	 */
	private void configureConnection()
	{
		// Extra writes are sent only while running and when DeviceFactory.isBlackberry() returns
		// true.
		if (shouldRun && DeviceFactory.isBlackberry())
		{
			configureConnectionBlackberry();
		}
	}

	/**
	 * Model 3 with firmware 1.0 gets two empty writes; firmware 1.1 or any other model gets one.
	 */
	private void configureConnectionBlackberry()
	{
		// Send one or two empty messages.
    	if (configuration.getModelId() == 3 &&
    			(configuration.getFirmwareVersionMajor() <= 1 && configuration.getFirmwareVersionMinor() < 1))
    	{
    		// send 2 messages
    		try
            {
                connector.write(new byte[]{});
                connector.write(new byte[]{});
        
            }
            catch (IOException e)
            {
                if (shouldRun)
                {
                	safeStop();
                }
            }
    	}
    	else
    	{
    		// send 1 message
    		try
            {
                connector.write(new byte[]{});
        
            }
            catch (IOException e)
            {
                if (shouldRun)
                {
                	safeStop();
                }
            }
    	}
	}
	
	private void setValidConnection(boolean isValidConnection)
	{
	    // The first call decides the result; later calls, including from the timeout path, return
	    // without effect.
	    synchronized(connectionValidationLock)
	    {
	        if (validationComplete)
	        {
	            return;
	        }
	        
            validationComplete = true;
            this.isValidConnection = isValidConnection;
            
            // The configuration is handed over and the connection event fired only for a valid
            // connection.
            if (isValidConnection)
            {
                controller.setConfiguration(configuration);
                controller.fire_connectionEvent(configuration);
            }
            
            // Wakes a thread blocked in waitForValidation.
            connectionValidationLock.notify();
            
            // Validation is done, so stop the timeout timer. The timer task
            // also checks the 'validationComplete' bit.
            if (timer != null)
            {
            	// Cancelling stops the timeout from ending a validated connection; null also tells
            	// run not to schedule it.
            	timer.cancel();
            	timer = null;
            }
            
	    }
        
	}
	
	/**
	 * Blocks until the connection has been validated, successfully or not.
	 * <P>
	 * Do not call this method from the ZcpProtocolHandler thread, because doing
	 * so would block the validation check. Use isValidConnection() to find
	 * out whether the connection is valid.
	 * 
	 * @throws InterruptedException
	 */
	public void waitForValidation() throws InterruptedException
	{
        // Loops so a wake-up before validationComplete is set goes back to waiting.
        synchronized (connectionValidationLock)
        {
            while (!validationComplete)
            {
                connectionValidationLock.wait();
            }
        }
	}
	
	public boolean isValidConnection()
	{
	    return isValidConnection;
	}
	
   private static byte getInt8(byte[] data, int offset)
    {
        return (byte) (data[offset]);
    }

    /**
     * Unsigned byte: a raw -1 becomes 255.
     */
    private static short getUint8(byte[] data, int offset)
    {
        return (short) (((data[offset + 0] & 0xFF) << 0));
    }

    /**
     * Big-endian signed: bytes 0x01,0x02 give 258, and 0xFF,0xFE give -2 after the cast to short.
     */
    private static short getInt16(byte[] data, int offset)
    {
        return (short) (((data[offset + 1] & 0xFF) << 0) + ((data[offset + 0] & 0xFF) << 8));
    }

    private static int getUint16(byte[] data, int offset)
    {
        return ((data[offset + 1] & 0xFF) << 0) + ((data[offset + 0] & 0xFF) << 8);
    }

    /**
     * Big-endian: byte at offset is the most significant; the top byte's sign bit becomes the
     * int's sign.
     */
    private static int getInt32(byte[] data, int offset)
    {
        return ((data[offset + 3] & 0xFF) << 0) + ((data[offset + 2] & 0xFF) << 8)
                + ((data[offset + 1] & 0xFF) << 16) + ((data[offset + 0] & 0xFF) << 24);
    }

    /**
     * Decodes length bytes as UTF-8; returns null only if the encoding is unsupported.
     */
    private static String getString(byte[] data, int offset, int length)
    {
        try
        {
            return new String(data, offset, length, UTF8_ENCODING_STR);
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }
	
	IStreamConnector getConnector()
	{
		return connector;
	}
}
