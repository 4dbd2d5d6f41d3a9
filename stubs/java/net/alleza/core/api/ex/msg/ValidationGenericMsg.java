// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.ex.msg;

public enum ValidationGenericMsg { PARSE, EXISTS, TARGET, NAME }
