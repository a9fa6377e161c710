/*
 * GET makes DiscoverRequest send flags 0, and POST sends 1.
 */
package org.telegram.ui.discover.api;

public enum RequestType {
    GET, POST
}
