/*
 * Signals, as an IOException carrying a message, that input bytes break the rules of the encoding
 * being decoded.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm.security.base64;

import java.io.IOException;

/**
 * A CEFormatException is caused by a byte-stream that does not conform to the
 * rules of the encoding type it has been passed to.
 */
public class CEFormatException extends IOException
{
  public CEFormatException(String s)
  {
    super(s);
  }
}
