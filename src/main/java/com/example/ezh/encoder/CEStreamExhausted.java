/*
 * A checked IOException subtype with no message or extra state, so it signals by its type alone.
 */
package com.example.ezh.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
	private static final long serialVersionUID = 1L;
}
