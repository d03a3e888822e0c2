/*
 * Lets the usb-serial library open each interface of a USB device as its own port. The init block
 * builds one port per interface, with the port number equal to the interface index. Opening a port
 * claims its interface and records the bulk endpoints, and closing releases the interface again.
 */
package pl.rendator.rfcore.litescanner

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import com.hoho.android.usbserial.driver.CommonUsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import java.io.IOException
import java.util.EnumSet

/**
 * Exposes every interface of the device as a serial port using its bulk endpoints; line parameters are not supported.
 **/

class QuectelDriver(private val device: UsbDevice) : UsbSerialDriver {

    /**
     * Filled once in init and handed out by getPorts as the same mutable list.
     */
    private val mPorts: MutableList<UsbSerialPort> = mutableListOf()

    inner class QuectelSerialPort(device: UsbDevice, portNumber: Int) : CommonUsbSerialPort(device, portNumber) {
        private var mInterface: UsbInterface? = null

        override fun getDriver(): UsbSerialDriver {
            return this@QuectelDriver
        }

        @Throws(IOException::class)
        override fun getSupportedControlLines(): EnumSet<UsbSerialPort.ControlLine> {
            return EnumSet.noneOf(UsbSerialPort.ControlLine::class.java)
        }

        @Throws(IOException::class)
        override fun openInt() {
            // The port number is used as the interface index, because init creates port i for
            // interface i.
            mInterface = mDevice.getInterface(mPortNumber)
            // Passing force = true asks Android to detach any kernel driver bound to the interface
            // before claiming it.
            if (!mConnection.claimInterface(mInterface, true)) {
                throw IOException("Could not claim interface $mPortNumber")
            }
            // If an interface has several bulk endpoints in one direction, the last one scanned
            // wins. Endpoints of other types are never assigned.
            for (i in 0 until (mInterface!!.endpointCount)) {
                val ep = mInterface!!.getEndpoint(i)
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.direction == UsbConstants.USB_DIR_OUT) {
                        mWriteEndpoint = ep
                    } else if (ep.direction == UsbConstants.USB_DIR_IN) {
                        mReadEndpoint = ep
                    }
                }
            }
        }

        override fun closeInt() {
            try {
                // Errors during release are swallowed, so this method does not throw.
                mConnection.releaseInterface(mInterface)
            } catch (ignored: Exception) {
            }
        }

        @Throws(IOException::class)
        override fun setParameters(
                baudRate: Int,
                dataBits: Int,
                stopBits: Int,
                parity: Int
        ) {
            throw UnsupportedOperationException()
        }

    }

    init {
        for (port in 0 until device.interfaceCount) {
            mPorts.add(QuectelSerialPort(device, port))
        }
    }


    override fun getDevice(): UsbDevice {
        return device
    }

    override fun getPorts(): MutableList<UsbSerialPort> {
        return mPorts
    }
}
