/*
 * Wraps a native library that drives a USB signal light with blue, green, amber and red lamps. A
 * static block tries once to load the library, and every native call is guarded by that result.
 * When loading failed, each command returns code 4 instead. Each lamp method passes its return
 * code to processDebug, which prints a message only while the static Debug flag is on; that flag
 * is shared by all instances. usbConnect and usbDisconnect forward an event to the object given to
 * setCallbackObject by calling its public no-argument method of the same name through reflection.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SignalLightsInf
{
	private static boolean Debug=false;
	/**
	 * Starts true and is cleared only by the static block when loading fails.
	 */
	private static boolean DLLFound=true;

	private Object callbackObj = null;

	static
	{
		try
		{
			// loadLibrary maps the name to the platform's file name, such as signalLightsInf.dll
			// on Windows or libsignalLightsInf.so on Linux.
			System.loadLibrary("signalLightsInf");
		}
		catch (UnsatisfiedLinkError ex)
		{
			// The UnsatisfiedLinkError is absorbed, so a missing library shows up only as return
			// code 4 from each command.
			DLLFound = false;
		}
	}

	private native int getSerialNumberJNI();


	private native int turnBlueOnJNI();
	private native int turnBlueOffJNI();

	private native int turnGreenOnJNI();
	private native int turnGreenOffJNI();

	private native int turnAmberOnJNI();
	private native int turnAmberOffJNI();

	private native int turnRedOnJNI();
	private native int turnRedOffJNI();

	private native int doUSBCommandJNI(int command, int param1, int param2);

	private native void initDLL();

	public SignalLightsInf()
	{
		// initDLL is native, so it runs only when the library loaded.
		if (DLLFound)
			initDLL();
	}

	public void setCallbackObject(Object obj)
	{
		callbackObj = obj;
	}

	public void initializeDLL()
	{
		if (DLLFound)
			initDLL();
	}

	public void usbConnect()
	{
		callBack("usbConnect");
	}

	public void usbDisconnect()
	{
		callBack("usbDisconnect");
	}

	// invokes the no-argument method of the given name on the callback object
	private void callBack(String event)
	{
		try
		{
			// setCallbackObject must be called before any event. getMethod finds only a public
			// method with no parameters.
			Method m = callbackObj.getClass().getMethod(event);
			try
			{
				m.invoke(this.callbackObj);
			}
			catch(IllegalAccessException ex)
			{
				ex.printStackTrace();
			}
			catch(IllegalArgumentException ex2)
			{
				ex2.printStackTrace();
			}
			catch(InvocationTargetException ex3)
			{
				ex3.printStackTrace();
			}
		}
		catch(NoSuchMethodException ex4)
		{
			System.out.println("No usbConnect method found.");
		}
	}

	public void setDebugOn()
	{
		Debug=true;
	}

	public void setDebugOff()
	{
		Debug=false;
	}

	public boolean getDebug()
	{
		return Debug;
	}


// ************ device commands    *****************
	public int getSerial()
	{
		int RTC = 0;

		if (DLLFound)
			RTC=getSerialNumberJNI();
		else
			RTC=4;

		processDebug(RTC,"Serial Number");
		return RTC;
	}

	public int turnAllOff()
	{
		int RTC = 0;
		int RTC2 = 0;
		// All four lamps are tried even if one fails. The largest code is kept, so a failure is
		// not masked: codes 0, 0, 3, 0 give 3.
		RTC = turnBlueOff();
		RTC2 = turnRedOff();
		if (RTC2>RTC) RTC=RTC2;
		RTC2 = turnAmberOff();
		if (RTC2>RTC) RTC=RTC2;
		RTC2 = turnGreenOff();
		if (RTC2>RTC) RTC=RTC2;

		return RTC;
	}

	public int turnAllOn()
	{
		int RTC = 0;
		int RTC2 = 0;
		RTC = turnBlueOn();
		RTC2 = turnRedOn();
		if (RTC2>RTC) RTC=RTC2;
		RTC2 = turnAmberOn();
		if (RTC2>RTC) RTC=RTC2;
		RTC2 = turnGreenOn();
		if (RTC2>RTC) RTC=RTC2;

		return RTC;
	}

	public int turnBlueOn()
	{
		int RTC = 0;

		if (DLLFound)
			RTC = turnBlueOnJNI();
		else
			RTC=4;

		processDebug(RTC,"BlueOn");
		return RTC;
	}

	public int turnBlueOff()
	{
		int RTC = 0;

		if(DLLFound)
			RTC = turnBlueOffJNI();
		else
			RTC=4;

		processDebug(RTC,"BlueOff");
		return RTC;
	}

	public int turnGreenOn()
	{
		int RTC = 0;

		if(DLLFound)
			RTC = turnGreenOnJNI();
		else
			RTC=4;

		processDebug(RTC,"GreenOn");
		return RTC;
	}

	public int turnGreenOff()
	{
		int RTC = 0;

		if(DLLFound)
			RTC = turnGreenOffJNI();
		else
			RTC=4;

		processDebug(RTC,"GreenOff");
		return RTC;
	}

	public int turnAmberOn()
	{
		int RTC = 0;

		if(DLLFound)
			RTC = turnAmberOnJNI();
		else
			RTC=4;

		processDebug(RTC,"AmberOn");
		return RTC;
	}

	public int turnAmberOff()
	{
		int RTC = 0;

		if(DLLFound)
			RTC = turnAmberOffJNI();
		else
			RTC=4;

		processDebug(RTC,"AmberOff");
		return RTC;
	}

	public int turnRedOn()
	{
		int RTC = 0;

		if(DLLFound)
			RTC = turnRedOnJNI();
		else
			RTC=4;

		processDebug(RTC,"RedOn");
		return RTC;
	}

	public int turnRedOff()
	{
		int RTC = 0;


		if(DLLFound)
			RTC = turnRedOffJNI();
		else
			RTC=4;

		processDebug(RTC,"RedOff");
		return RTC;
	}

	private int doUSBCommand(int command, int param1, int param2)
	{
		int RTC = 0;


		if(DLLFound)
			RTC=doUSBCommandJNI(command, param1, param2);
		else
		  	RTC=4;

		if (Debug)
			System.out.println("Called DLL! RTC=" + RTC);

		return RTC;
	}

	private void processDebug(int value, String cmdStr)
	{
		if (Debug)
		{
			String msg="";
			switch (value)
			{
				case 0:
					msg = "Called " + cmdStr + " in DLL!";
					break;
				// Codes 1 and 2 both report an internal error.
				case 1:
					msg = "Internal DLL error!";
					break;
				case 2:
					msg = "Internal DLL error!";
					break;
				case 3:
					msg = "Device not found.";
					break;
				case 4:
					msg = "DLL not found.";
					break;
				// Any other code leaves msg empty, so only " Return Code= n" is printed.
				default:
					break;
			}

			msg = msg + " Return Code= " + value;
			System.out.println(msg);
		}
	}

}
