/*
 * Groups a measurement time, a sensor id list and a record list.
 */
package com.telderen.packets.custom

import java.util.Date

import unsigned.Ubyte
import unsigned.Ushort

class DataRecord(val measurementTime: Date,
                 val sensorIdArray: List<Ubyte>,
                 val records: List<Ushort>)
