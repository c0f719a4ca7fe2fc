package com.calberio.autoconfig.network;

/** This package logs through the program's one TL. */
class TL extends com.calberio.autoconfig.utility.TL {
}
