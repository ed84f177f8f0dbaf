package fr.nortezo.jraspitools.gpio;

import fr.nortezo.jraspitools.RasPiPin;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;

/**
 * API de gestion des GPIO via /sys/class/gpio
 *
 */
public class GPIOTools {

	/**
	 * Initialiser un GPIO
	 * @param pin
	 * @param direction
	 * @return
	 * @throws GPIOException
	 */
	public boolean init(RasPiPin pin, GPIODirection direction) throws GPIOException {
		// Defaults are active_low off and starting value false.
		return init(pin, direction, false, false);
	}

	/**
	 * Initialiser un GPIO
	 * @param pin
	 * @param direction
	 * @param value tension de départ
	 * @return
	 * @throws GPIOException
	 */
	public boolean init(RasPiPin pin, GPIODirection direction, boolean value) throws GPIOException {
		// active_low stays off.
		return init(pin, direction, false, value);
	}

	/**
	 * Initialiser un GPIO
	 * @param pin
	 * @param direction
	 * @param activeLow utilisation des polarités
	 * @param value tension de départ
	 * @return
	 * @throws GPIOException
	 */
	public boolean init(RasPiPin pin, GPIODirection direction, boolean activeLow, boolean value) throws GPIOException {
		if(pin == null || direction == null) {
			throw new GPIOException("pin/direction null");
		}
		// Ids of 0 or below mark a pin with no GPIO and are rejected here and in every other
		// method.
		if(pin.getIdGPIO() <= 0) {
			throw new GPIOException("not a GPIO");
		}

		File fileExport = new File("/sys/class/gpio/export");
		if(!fileExport.exists()){
			throw new GPIOException("can't open GPIO. /sys/class/gpio/export not found.");
		}
		// Writability is checked first, so a permission problem throws before any write is
		// attempted.
		if(fileExport.canWrite()){
			try {
				PrintWriter writerExport = new PrintWriter(fileExport);
				writerExport.print(pin.getIdGPIO()+"");
				writerExport.close();
			} catch (Exception e) {
				throw new GPIOException("can't open GPIO. Need root ?", e);
			}
		} else {
			throw new GPIOException("can't create GPIO. Need root ?");
		}

		// Writing the id to export is expected to create this per-pin directory, and all later
		// files live under it.
		File dossierGPIO = new File("/sys/class/gpio/gpio"+pin.getIdGPIO());
		if(!dossierGPIO.exists()) {
			throw new GPIOException("GPIO not found");
		}
		// This is the only false result: the path exists but is not a directory. Every other
		// failure throws.
		if(!dossierGPIO.isDirectory()) {
			return false;
		}

		// Polarity is set before value, so the written value is taken with the chosen active_low
		// setting.
		setDirection(pin, direction);
		setActiveLow(pin, activeLow);
		setValue(pin, value);

		return true;
	}

	/**
	 * Changer la direction d'un GPIO
	 * @param pin Pin du GPIO
	 * @param direction Direction in/out
	 * @throws GPIOException
	 */
	public void setDirection(RasPiPin pin, GPIODirection direction) throws GPIOException {
		if(pin == null || direction == null) {
			throw new GPIOException("pin/direction null");
		}
		if(pin.getIdGPIO() <= 0) {
			throw new GPIOException("not a GPIO");
		}

		// Requires the pin to be exported already, through init or earlier.
		File fileDirection = new File("/sys/class/gpio/gpio"+pin.getIdGPIO()+"/direction");
		if(!fileDirection.exists()){
			throw new GPIOException("GPIO not found");
		}
		try {

			PrintWriter writerDirection = new PrintWriter(fileDirection);
			writerDirection.print(direction.toString());
			writerDirection.close();
		} catch (Exception e) {
			throw new GPIOException("can't set direction GPIO. Need root ?", e);
		} 
	}

	/**
	 * Changer la pOlarité del'utilisation d'un pin GPIO
	 * @param pin Pin du GPIO
	 * @param activeLow false (0) par défaut, activeLow true (1)
	 * @throws GPIOException
	 */
	public void setActiveLow(RasPiPin pin, boolean activeLow) throws GPIOException {
		if(pin == null) {
			throw new GPIOException("pin null");
		}
		if(pin.getIdGPIO() <= 0) {
			throw new GPIOException("not a GPIO");
		}

		File fileActiveLow = new File("/sys/class/gpio/gpio"+pin.getIdGPIO()+"/active_low");
		if(!fileActiveLow.exists()){
			throw new GPIOException("GPIO not found");
		}
		try {
			PrintWriter writerActiveLow = new PrintWriter(fileActiveLow);
			if(activeLow) {
				writerActiveLow.print("1");
			} else {
				writerActiveLow.print("0");
			}
			writerActiveLow.close();
		} catch (Exception e) {
			throw new GPIOException("can't set active low GPIO. Need root ?", e);
		} 
	}

	/**
	 * Définir une valeur de tension pour un pin GPIO et direction out
	 * @param pin Pin du GPIO
	 * @param value true(1)/false(0)
	 * @throws GPIOException
	 */
	public void setValue(RasPiPin pin, boolean value) throws GPIOException {
		if(pin == null) {
			throw new GPIOException("pin null");
		}
		if(pin.getIdGPIO() <= 0) {
			throw new GPIOException("not a GPIO");
		}

		File fileValue = new File("/sys/class/gpio/gpio"+pin.getIdGPIO()+"/value");
		if(!fileValue.exists()){
			throw new GPIOException("GPIO not found");
		}
		try {
			PrintWriter writerValue = new PrintWriter(fileValue);
			// With active_low set, true means logically active, not necessarily high voltage.
			if(value) {
				writerValue.print("1");
			} else {
				writerValue.print("0");
			}
			writerValue.close();
		} catch (Exception e) {
			throw new GPIOException("can't set value GPIO. Need root ?", e);
		} 
	}

	/**
	 * Récupérer la valeur du pin
	 * @param pin
	 * @return true(1)/false(0)
	 * @throws GPIOException
	 */
	public boolean getValueBoolean(RasPiPin pin) throws GPIOException {
		boolean value = false;
		// Any value other than 1, e.g. 0 or 2, reads as false.
		if(getValueInteger(pin) == 1) {
			value = true;
		}
		return value;
	}

	/**
	 * Récupérer la valeur du pin
	 * @param pin
	 * @return 0/1
	 * @throws GPIOException
	 */
	public int getValueInteger(RasPiPin pin) throws GPIOException {
		if(pin == null) {
			throw new GPIOException("pin null");
		}
		if(pin.getIdGPIO() <= 0) {
			throw new GPIOException("not a GPIO");
		}

		File fileValue = new File("/sys/class/gpio/gpio"+pin.getIdGPIO()+"/value");
		if(!fileValue.exists()){
			throw new GPIOException("GPIO not found");
		}
		try (FileInputStream inputStream = new FileInputStream(fileValue)) {
			// Trim drops surrounding whitespace before parsing. Non-numeric content surfaces as
			// GPIOException.
			return Integer.parseInt(IOUtils.toString(inputStream).trim());
		} catch (Exception e) {
			throw new GPIOException("can't read GPIO. Need root ?", e);
		}
	}

	/**
	 * Fermer une sortie instance utilisée
	 * @param pin
	 * @throws GPIOException
	 */
	public void closeGPIO(RasPiPin pin) throws GPIOException {
		if(pin == null) {
			throw new GPIOException("pin null");
		}
		if(pin.getIdGPIO() <= 0) {
			throw new GPIOException("not a GPIO");
		}

		File fileUnexport = new File("/sys/class/gpio/unexport");
		if(!fileUnexport.exists()){
			// Unlike init, a missing unexport file is not an error, so the call just returns.
			return;
		}
		if(fileUnexport.canWrite()){
			try {
				PrintWriter writerUnexport = new PrintWriter(fileUnexport);
				// After unexport, the other methods throw "GPIO not found" for this pin until init
				// runs again.
				writerUnexport.print(pin.getIdGPIO()+"");
				writerUnexport.close();
			} catch (Exception e) {
				throw new GPIOException("can't close GPIO. Need root ?", e);
			}
		} else {
			throw new GPIOException("can't close GPIO. Need root ?");
		}
	}

}
