/*
 * Negative failure codes, kept apart from positive HTTP statuses.
 */
package com.fenlanor.core.http;

public interface HttpCode {

    int NETWORK_EXCEPTION = -3;
    int PARSE_JSON_ERR = -2;
    int NO_NETWORK = -1;
}
