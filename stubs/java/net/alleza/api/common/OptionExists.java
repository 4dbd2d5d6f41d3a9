// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.common;

/** What an upload does when its folder already holds the name; none given means FAIL. */
public enum OptionExists { FAIL, OVERWRITE, RENAME }
