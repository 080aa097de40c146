/*
 * Writes messages to Android's Log only while GISettings.mDebugLogging is on, splitting long
 * messages into 2048-character pieces.
 */
package com.elravo.giservices.utils;

import android.util.Log;

import com.elravo.giservices.settings.GISettings;

public class GILogger
{
	public static final String LOG_TAG = "";
	
	enum LogLevel
	{
		Debug, Warning, Error
	}

	public static void log(LogLevel logLevel, String logMessage)
	{
		if(GISettings.mDebugLogging)
		{
			// Long messages are written in chunks of 2048 characters.
			int longMessageLength = 2048;

			// For example, a 5000-character message is written as pieces starting at 0, 2048 and
			// 4096, and the last piece holds 904 characters.
			for (int offset = 0; offset < logMessage.length(); )
			{
				String splitedMessage = logMessage.substring(offset, Math.min(logMessage.length(), offset + longMessageLength));
				switch (logLevel)
				{
					case Error:
						Log.e(LOG_TAG, splitedMessage);
						break;
					case Warning:
						Log.w(LOG_TAG, splitedMessage);
						break;
					default:
						// Debug messages are not written to logcat.
						break;
				}

				offset += longMessageLength;
			}
		}
	}

	public static void d(String message)
	{
		log(LogLevel.Debug, message);
	}

	public static void e(String message)
	{
		log(LogLevel.Error, message);
	}

	public static void w(String message)
	{
		log(LogLevel.Warning, message);
	}
}
