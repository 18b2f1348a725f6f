/*
 * Parses JSON text into an instance of the given class with fastjson and turns any exception into
 * a ParseException that carries the raw content.
 */
package com.common.lib.http.utils;

import com.alibaba.fastjson.JSON;
import com.common.lib.common.Logger;
import com.common.lib.http.exception.ParseException;

public class HttpJSONUtil {

    public static <T> T consume(Class<T> clzz, String content)
            throws ParseException {
        try {
            return JSON.parseObject(content, clzz);
        } catch (Exception e) {
            Logger.e("Parser", e.getMessage());
            e.printStackTrace();
        }
        // Reached only when parsing threw; a null result from the parser is returned as is.
        throw new ParseException(new StringBuilder("error parse JSON content:")
                .append(content).toString());
    }
}
