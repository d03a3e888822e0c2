package app.database

import com.hoho.android.usbserial.driver.UsbSerialPort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import modem.scancommand.LiteScannerCommand

object CommandExchange {
    //wysyła komendę i oczekuje odpowiedzi (nie ma wsparcia dla komunikatów rdy)
    suspend fun CoroutineScope.exchange(scanner: UsbLiteScanner, command: LiteScannerCommand): ScanOutcome? {
        val commandString = command.value + "\r\n"
        val commandResult = async {
            scanner.responseFlow.first()
        }
        commandResult.invokeOnCompletion { throwable ->
            log(scanner, "Scope is completing. Cancellation exception is: $throwable")
            throwable?.printStackTrace()
        }
        scanner.port?.write(
            commandString.toByteArray(),
            UsbLiteScanner.responseTimeout.inWholeMilliseconds.toInt()
        )
        val parsed = commandResult.await()
        val outcome : ScanOutcome? = when {
            //nie ma obsługi przypadku, w którym ignorujemy rdy i czekamy
            // na właściwą odpowiedź
            parsed is ScanResult2.Ready -> {
                //well, we got the ready so we need to send the command again
                log(scanner,"Got RDY instead of expected response. Retrying")
                null
            }
            parsed::class == command.responseClass -> {
                //ok, we got what we wanted
                log(scanner,"Got expected response: $parsed")
                ScanOutcome.Success(parsed)
            }
            parsed is ScanResult2.Error -> {
                //well, OK, not specifically what we wanted but let's at least indicate this error
                log(scanner, "Got error response: $parsed")
                ScanOutcome.UnknownError
            }
            parsed is ScanResult2.Disconnected -> {
                //well, the device is not connected, so we need to send this event up the flow
                log(scanner, "Got disconnected event: $parsed")
                ScanOutcome.Disconnected
            }
            else -> {
                log(scanner, "Got unexpected response $parsed, retrying...")
                null
            }
        }
        return outcome
    }
}
