/*
 * An IOException with no message, thrown when a decoder's input stream has no more bytes to read.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm.security.base64;

import java.io.IOException;

/**
 * Thrown when the input stream is exhausted and there
 * are no more bytes in the stream to read.
 */
public class CEStreamExhausted extends IOException
{
  public CEStreamExhausted()
  {
    super();
  }
}
