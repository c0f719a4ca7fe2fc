package com.renmevex.client.device;

/** This package logs through the program's one TL. */
class TL extends com.calberio.autoconfig.utility.TL {
}
