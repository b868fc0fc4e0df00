/*
 * Callbacks receiving either a response code with its body stream, or the request's exception.
 */
package com.allatra.base;

import java.io.InputStream;

public interface HttpDelegate
{
    /**
     * Read the stream before returning, because the caller closes it afterward.
     */
    void Success(int responseCode, InputStream is);
    /**
     * Also called if Success itself throws.
     */
    void Error(Exception e);
}
