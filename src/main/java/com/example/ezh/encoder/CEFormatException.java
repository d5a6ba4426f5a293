/*
 * A checked IOException subtype that carries only a message supplied by the caller.
 */
package com.example.ezh.encoder;

import java.io.IOException;

public class CEFormatException extends IOException
{
	private static final long serialVersionUID = 1L;
	
	public CEFormatException(String str)
	{
		super(str);
	}
}
