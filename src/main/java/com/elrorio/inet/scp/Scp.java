package com.elrorio.inet.scp;

/**
 * SCP client; here only the source type of SCP events.
 */
public class Scp {
}
