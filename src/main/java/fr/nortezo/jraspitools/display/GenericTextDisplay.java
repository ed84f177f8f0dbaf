package fr.nortezo.jraspitools.display;

import fr.nortezo.jraspitools.RasPiPin;
import fr.nortezo.jraspitools.gpio.GPIODirection;
import fr.nortezo.jraspitools.gpio.GPIOException;
import fr.nortezo.jraspitools.gpio.GPIOTools;

/**
 * This class permits to control a Generic Text display, symbolized by simple HD44780 controller.
 * 
 */
public class GenericTextDisplay {

	private int              cols               = 0;
	private int              lines              = 0;
	private RasPiPin         pinRegisterSelect;
	private RasPiPin         pinReadWrite;
	private RasPiPin         pinEnable;
	private RasPiPin         pinData0;
	private RasPiPin         pinData1;
	private RasPiPin         pinData2;
	private RasPiPin         pinData3;
	private RasPiPin         pinData4;
	private RasPiPin         pinData5;
	private RasPiPin         pinData6;
	private RasPiPin         pinData7;
	private DisplayDataBusMode displayDataBusMode;
	private GPIOTools        gpioTools;
	/**
	 * These three flags cache the last display-control state. The single-flag methods below resend
	 * all three bits from these fields.
	 */
	private boolean          displayOnOff          = false;
	private boolean          cursorPositionOnOff   = false;
	private boolean          cursorBlinkingOnOff   = false;
	private boolean ignoreIfBusy;

	/**
	 * Creates a generic text display in 8bits mode (for 4bits mode, please use the constructors without pinData0 to pinData3).
	 * 
	 * @param lines
	 *            Number of lines of the text display.
	 * @param cols
	 *            Number of columns of the text display.
	 * @param pinRegisterSelect
	 *            Rasbperry pin connected to RS of the display.
	 * @param pinReadWrite
	 *            Rasbperry pin connected to R/W of the display.
	 * @param pinEnable
	 *            Rasbperry pin connected to Enable of the display.
	 * @param pinData0
	 *            Rasbperry pin connected to Data 0 of the display.
	 * @param pinData1
	 *            Rasbperry pin connected to Data 1 of the display.
	 * @param pinData2
	 *            Rasbperry pin connected to Data 2 of the display.
	 * @param pinData3
	 *            Rasbperry pin connected to Data 3 of the display.
	 * @param pinData4
	 *            Rasbperry pin connected to Data 4 of the display.
	 * @param pinData5
	 *            Rasbperry pin connected to Data 5 of the display.
	 * @param pinData6
	 *            Rasbperry pin connected to Data 6 of the display.
	 * @param pinData7
	 *            Rasbperry pin connected to Data 7 of the display.
	 * @param ignoreIfBusy To ignore or not check busy flag (useful if the display is not connected by its R/W pin)
	 * @throws DisplayException
	 *             Thrown if an error occur during the cration and the init sequence of the display.
	 */
	public GenericTextDisplay(int lines, int cols, RasPiPin pinRegisterSelect, RasPiPin pinReadWrite, RasPiPin pinEnable, RasPiPin pinData0, RasPiPin pinData1,
			RasPiPin pinData2, RasPiPin pinData3, RasPiPin pinData4, RasPiPin pinData5, RasPiPin pinData6, RasPiPin pinData7, boolean ignoreIfBusy) throws DisplayException {
		// The field has no initializer, so it is always null at this point and the mode is always
		// set. The mode must be set before init, which reads it to check the pins and to choose
		// the bus width.
		if (this.displayDataBusMode == null) {
			this.displayDataBusMode = DisplayDataBusMode.Mode8bits;
		}
		init(lines, cols, pinRegisterSelect, pinReadWrite, pinEnable, pinData0, pinData1, pinData2, pinData3, pinData4, pinData5, pinData6, pinData7, ignoreIfBusy);
	}
	
	/**
	 * Creates a generic text display in 8bits mode (for 4bits mode, please use the next constructor).
	 * 
	 * @param lines
	 *            Number of lines of the text display.
	 * @param cols
	 *            Number of columns of the text display.
	 * @param pinRegisterSelect
	 *            Rasbperry pin connected to RS of the display.
	 * @param pinReadWrite
	 *            Rasbperry pin connected to R/W of the display.
	 * @param pinEnable
	 *            Rasbperry pin connected to Enable of the display.
	 * @param pinData0
	 *            Rasbperry pin connected to Data 0 of the display.
	 * @param pinData1
	 *            Rasbperry pin connected to Data 1 of the display.
	 * @param pinData2
	 *            Rasbperry pin connected to Data 2 of the display.
	 * @param pinData3
	 *            Rasbperry pin connected to Data 3 of the display.
	 * @param pinData4
	 *            Rasbperry pin connected to Data 4 of the display.
	 * @param pinData5
	 *            Rasbperry pin connected to Data 5 of the display.
	 * @param pinData6
	 *            Rasbperry pin connected to Data 6 of the display.
	 * @param pinData7
	 *            Rasbperry pin connected to Data 7 of the display.
	 * @throws DisplayException
	 *             Thrown if an error occur during the cration and the init sequence of the display.
	 */
	public GenericTextDisplay(int lines, int cols, RasPiPin pinRegisterSelect, RasPiPin pinReadWrite, RasPiPin pinEnable, RasPiPin pinData0, RasPiPin pinData1,
			RasPiPin pinData2, RasPiPin pinData3, RasPiPin pinData4, RasPiPin pinData5, RasPiPin pinData6, RasPiPin pinData7) throws DisplayException {
		if (this.displayDataBusMode == null) {
			this.displayDataBusMode = DisplayDataBusMode.Mode8bits;
		}
		init(lines, cols, pinRegisterSelect, pinReadWrite, pinEnable, pinData0, pinData1, pinData2, pinData3, pinData4, pinData5, pinData6, pinData7, false);
	}

	/**
	 * Creates a generic text display in 4bits mode.
	 * 
	 * @param lines
	 *            Number of lines of the text display.
	 * @param cols
	 *            Number of columns of the text display.
	 * @param pinRegisterSelect
	 *            Rasbperry pin connected to RS of the display.
	 * @param pinReadWrite
	 *            Rasbperry pin connected to R/W of the display.
	 * @param pinEnable
	 *            Rasbperry pin connected to Enable of the display.
	 * @param pinData4
	 *            Rasbperry pin connected to Data 4 of the display.
	 * @param pinData5
	 *            Rasbperry pin connected to Data 5 of the display.
	 * @param pinData6
	 *            Rasbperry pin connected to Data 6 of the display.
	 * @param pinData7
	 *            Rasbperry pin connected to Data 7 of the display.
	 * @param ignoreIfBusy To ignore or not check busy flag (useful if the display is not connected by its R/W pin)
	 * @throws DisplayException
	 *             Thrown if an error occur during the cration and the init sequence of the display.
	 */
	public GenericTextDisplay(int lines, int cols, RasPiPin pinRegisterSelect, RasPiPin pinReadWrite, RasPiPin pinEnable, RasPiPin pinData4, RasPiPin pinData5,
			RasPiPin pinData6, RasPiPin pinData7, boolean ignoreIfBusy) throws DisplayException {
		// Same pattern as the 8-bit constructors: the mode must be set before init runs, and init
		// receives null for D0 to D3.
		if (this.displayDataBusMode == null) {
			this.displayDataBusMode = DisplayDataBusMode.Mode4bits;
		}
		init(lines, cols, pinRegisterSelect, pinReadWrite, pinEnable, null, null, null, null, pinData4, pinData5, pinData6, pinData7, ignoreIfBusy);
	}

	/**
	 * Creates a generic text display in 4bits mode.
	 * 
	 * @param lines
	 *            Number of lines of the text display.
	 * @param cols
	 *            Number of columns of the text display.
	 * @param pinRegisterSelect
	 *            Rasbperry pin connected to RS of the display.
	 * @param pinReadWrite
	 *            Rasbperry pin connected to R/W of the display.
	 * @param pinEnable
	 *            Rasbperry pin connected to Enable of the display.
	 * @param pinData4
	 *            Rasbperry pin connected to Data 4 of the display.
	 * @param pinData5
	 *            Rasbperry pin connected to Data 5 of the display.
	 * @param pinData6
	 *            Rasbperry pin connected to Data 6 of the display.
	 * @param pinData7
	 *            Rasbperry pin connected to Data 7 of the display.
	 * @throws DisplayException
	 *             Thrown if an error occur during the cration and the init sequence of the display.
	 */
	public GenericTextDisplay(int lines, int cols, RasPiPin pinRegisterSelect, RasPiPin pinReadWrite, RasPiPin pinEnable, RasPiPin pinData4, RasPiPin pinData5,
			RasPiPin pinData6, RasPiPin pinData7) throws DisplayException {
		if (this.displayDataBusMode == null) {
			this.displayDataBusMode = DisplayDataBusMode.Mode4bits;
		}
		init(lines, cols, pinRegisterSelect, pinReadWrite, pinEnable, null, null, null, null, pinData4, pinData5, pinData6, pinData7, false);
	}

	/**
	 * Validates sizes, stores and configures every pin, checks the pins against the bus mode, then
	 * runs the power-on sequence. Cols must be 1 to 64 and lines 1, 2 or 4. RS, R/W, Enable and D4
	 * to D7 are required, while D0 to D3 may be null here. A failure partway leaves the pins that
	 * were already configured as outputs.
	 */
	private void init(int lines, int cols, RasPiPin pinRegisterSelect, RasPiPin pinReadWrite, RasPiPin pinEnable, RasPiPin pinData0,
			RasPiPin pinData1, RasPiPin pinData2, RasPiPin pinData3, RasPiPin pinData4, RasPiPin pinData5, RasPiPin pinData6, RasPiPin pinData7, boolean ignoreIfBusy) throws DisplayException {
		gpioTools = new GPIOTools();
		this.cols = cols;
		if ((this.cols < 1) || (this.cols > 64)) {
			throw new DisplayException("wrong number of cols");
		}
		this.lines = lines;
		if ((this.lines != 1) && (this.lines != 2) && (this.lines != 4)) {
			throw new DisplayException("support displays with only 1/2/4 lines");
		}
		this.ignoreIfBusy = ignoreIfBusy;

		try {
			this.pinRegisterSelect = pinRegisterSelect;
			if (this.pinRegisterSelect == null) {
				throw new DisplayException("pinRegisterSelect not selected");
			}
			gpioTools.init(this.pinRegisterSelect, GPIODirection.out, false, false);
			this.pinReadWrite = pinReadWrite;
			if (this.pinReadWrite == null) {
				throw new DisplayException("pinReadWrite not selected");
			}
			gpioTools.init(this.pinReadWrite, GPIODirection.out, false, false);
			this.pinEnable = pinEnable;
			if (this.pinEnable == null) {
				throw new DisplayException("pinEnable not selected");
			}
			gpioTools.init(this.pinEnable, GPIODirection.out, false, false);
			this.pinData0 = pinData0;
			if (this.pinData0 != null) {
				gpioTools.init(this.pinData0, GPIODirection.out, false, false);
			}
			this.pinData1 = pinData1;
			if (this.pinData1 != null) {
				gpioTools.init(this.pinData1, GPIODirection.out, false, false);
			}
			this.pinData2 = pinData2;
			if (this.pinData2 != null) {
				gpioTools.init(this.pinData2, GPIODirection.out, false, false);
			}
			this.pinData3 = pinData3;
			if (this.pinData3 != null) {
				gpioTools.init(this.pinData3, GPIODirection.out, false, false);
			}
			this.pinData4 = pinData4;
			if (this.pinData4 == null) {
				throw new DisplayException("pinData4 not selected");
			}
			gpioTools.init(this.pinData4, GPIODirection.out, false, false);
			this.pinData5 = pinData5;
			if (this.pinData5 == null) {
				throw new DisplayException("pinData5 not selected");
			}
			gpioTools.init(this.pinData5, GPIODirection.out, false, false);
			this.pinData6 = pinData6;
			if (this.pinData6 == null) {
				throw new DisplayException("pinData6 not selected");
			}
			gpioTools.init(this.pinData6, GPIODirection.out, false, false);
			this.pinData7 = pinData7;
			if (this.pinData7 == null) {
				throw new DisplayException("pinData7 not selected");
			}
			gpioTools.init(this.pinData7, GPIODirection.out, false, false);
		} catch (GPIOException e) {
			throw new DisplayException("error during init GPIOs", e);
		}
		// This runs after pin setup because the earlier loop accepts a null D0 to D3. Only here
		// does 8-bit mode insist on all eight pins.
		if (displayDataBusMode == DisplayDataBusMode.Mode8bits) {
			if ((pinData0 == null) || (pinData1 == null) || (pinData2 == null) || (pinData3 == null)
					|| (pinData4 == null) || (pinData5 == null) || (pinData6 == null) || (pinData7 == null)) {
				throw new DisplayException("databus mode 8bits: not all 8 pins needed selected.");
			}
		} else if (displayDataBusMode == DisplayDataBusMode.Mode4bits) {
			if ((pinData4 == null) || (pinData5 == null) || (pinData6 == null) || (pinData7 == null)) {
				throw new DisplayException("databus mode 4bits: not all 4 pins needed selected.");
			}
		}

		// Starting init sequence
		sendByteToDataBus4bits((byte) 0x30, false);
		sendPulseEnable();
		// Four Enable pulses are sent before any instruction, with RS and R/W low: three with 0x3
		// on D4 to D7 (8-bit function set, whatever mode the controller was left in), then, in
		// 4-bit mode, one with 0x2 alone, which switches the bus to 4 bits.
		sendPulseEnable();
		sendPulseEnable();
		if (displayDataBusMode == DisplayDataBusMode.Mode4bits) {
			sendByteToDataBus4bits((byte) 0x20, false);
		}
		sendPulseEnable();
		// Two-line and four-line displays both use the two-line flag, because function set has
		// only one bit for the line count.
		if (this.lines < 2) {
			functionSet(displayDataBusMode, false, false);
		} else {
			functionSet(displayDataBusMode, true, false);
		}
		// Leaves the display on with cursor and blink off, the cursor moving right with no display
		// shift, and an empty screen.
		displayControl(true, false, false);
		entryModeSet(true, false);
		clearDisplay();
	}

	/**
	 * Method permitting to wait few time before sending new instruction to display (needed by display)
	 */
	private void pauseInstructionCycle() throws DisplayException {
		try {
			// Requests a 100 µs pause. The real delay depends on the JVM's sleep granularity and
			// may be longer. Every Enable edge and every busy-flag poll pays this delay.
			Thread.sleep(0, 100000); // 100 micro sec
		} catch (InterruptedException e) {
			throw new DisplayException("error during waiting instruction cycle", e);
		}
	}

	/**
	 * Method permitting to send pulse on enable pin of display to tell it to read the databus
	 */
	private void sendPulseEnable() throws DisplayException {
		try {
			gpioTools.setValue(pinEnable, true);
			pauseInstructionCycle();
			gpioTools.setValue(pinEnable, false);
			pauseInstructionCycle();
		} catch (GPIOException e) {
			throw new DisplayException("error using GPIO during sending pulse to enable", e);
		}
	}

	/**
	 * Method permitting to clear the databus with false values
	 */
	private void clearDataBus() throws DisplayException {
		try {
			if (displayDataBusMode == DisplayDataBusMode.Mode8bits) {
				gpioTools.setValue(pinData0, false);
				gpioTools.setValue(pinData1, false);
				gpioTools.setValue(pinData2, false);
				gpioTools.setValue(pinData3, false);
			}
			gpioTools.setValue(pinData4, false);
			gpioTools.setValue(pinData5, false);
			gpioTools.setValue(pinData6, false);
			gpioTools.setValue(pinData7, false);
		} catch (GPIOException e) {
			throw new DisplayException("error using GPIO during sending data to display databus", e);
		}
	}

	/**
	 * Method permitting to check the busy flag from the display. If this flag is true, several operations (send data, send instruction) cannot be done.
	 * 
	 * @return true if the busy flag is true
	 */
	public boolean checkBusyFlag() throws DisplayException {
		// Reading the busy flag takes several steps. It sets RS low and R/W high, switches the
		// data pins to input, raises Enable and samples D7. The data pins stay as inputs
		// afterwards. The next sendByteToDataBus call switches them back to outputs.
		boolean result = false;
		try {
			gpioTools.setValue(pinRegisterSelect, false);
			gpioTools.setValue(pinReadWrite, true);
			if (displayDataBusMode == DisplayDataBusMode.Mode8bits) {
				gpioTools.setDirection(pinData0, GPIODirection.in);
				gpioTools.setDirection(pinData1, GPIODirection.in);
				gpioTools.setDirection(pinData2, GPIODirection.in);
				gpioTools.setDirection(pinData3, GPIODirection.in);
			}
			gpioTools.setDirection(pinData4, GPIODirection.in);
			gpioTools.setDirection(pinData5, GPIODirection.in);
			gpioTools.setDirection(pinData6, GPIODirection.in);
			gpioTools.setDirection(pinData7, GPIODirection.in);
			gpioTools.setValue(pinEnable, true);
			pauseInstructionCycle();
			result = gpioTools.getValueBoolean(pinData7);
			gpioTools.setValue(pinEnable, false);
			pauseInstructionCycle();
			// In 4-bit mode each read also returns a second nibble. This extra pulse clocks it out
			// and discards it, so the next read starts on a high nibble again.
			if (displayDataBusMode == DisplayDataBusMode.Mode4bits) {
				sendPulseEnable();
			}
		} catch (GPIOException e) {
			throw new DisplayException("error using GPIO during sending data to display databus", e);
		}
		return result;
	}

	/**
	 * Method permitting to send byte value to display databus in 8bits mode
	 */
	private void sendByteToDataBus8bits(byte code) throws DisplayException {
		try {
			gpioTools.setDirection(pinData0, GPIODirection.out);
			gpioTools.setDirection(pinData1, GPIODirection.out);
			gpioTools.setDirection(pinData2, GPIODirection.out);
			gpioTools.setDirection(pinData3, GPIODirection.out);
			gpioTools.setDirection(pinData4, GPIODirection.out);
			gpioTools.setDirection(pinData5, GPIODirection.out);
			gpioTools.setDirection(pinData6, GPIODirection.out);
			gpioTools.setDirection(pinData7, GPIODirection.out);
			gpioTools.setValue(pinData0, (code & 1) > 0);
			gpioTools.setValue(pinData1, (code & 2) > 0);
			gpioTools.setValue(pinData2, (code & 4) > 0);
			gpioTools.setValue(pinData3, (code & 8) > 0);
			gpioTools.setValue(pinData4, (code & 16) > 0);
			gpioTools.setValue(pinData5, (code & 32) > 0);
			gpioTools.setValue(pinData6, (code & 64) > 0);
			gpioTools.setValue(pinData7, (code & 128) > 0);
		} catch (GPIOException e) {
			throw new DisplayException("error using GPIO during sending data to display databus", e);
		}
	}
	/**
	 * Method permitting to send byte value to display databus in 4bits mode
	 */
	private void sendByteToDataBus4bits(byte code, boolean lsb) throws DisplayException {
		try {
			gpioTools.setDirection(pinData4, GPIODirection.out);
			gpioTools.setDirection(pinData5, GPIODirection.out);
			gpioTools.setDirection(pinData6, GPIODirection.out);
			gpioTools.setDirection(pinData7, GPIODirection.out);
			// The high nibble and the low nibble both go out on D4 to D7. For example, 0x28 puts
			// D5 high for the high nibble (0x2), then D7 high for the low nibble (0x8).
			if (lsb) {
				gpioTools.setValue(pinData4, (code & 1) > 0);
				gpioTools.setValue(pinData5, (code & 2) > 0);
				gpioTools.setValue(pinData6, (code & 4) > 0);
				gpioTools.setValue(pinData7, (code & 8) > 0);
			} else {
				gpioTools.setValue(pinData4, (code & 16) > 0);
				gpioTools.setValue(pinData5, (code & 32) > 0);
				gpioTools.setValue(pinData6, (code & 64) > 0);
				gpioTools.setValue(pinData7, (code & 128) > 0);
			}
		} catch (GPIOException e) {
			throw new DisplayException("error using GPIO during sending data to display databus", e);
		}
	}

	/**
	 * Method permitting to send instruction to display (see specifications of the display)
	 */
	public void sendInstruction(byte code) throws DisplayException {
		try {
			// RS low selects the instruction register and R/W low selects a write.
			gpioTools.setValue(pinRegisterSelect, false);
			gpioTools.setValue(pinReadWrite, false);
			clearDataBus();
			if (displayDataBusMode == DisplayDataBusMode.Mode8bits) {
				sendByteToDataBus8bits(code);
				sendPulseEnable();
			} else {
				// Sends the high nibble first, then the low nibble, with one Enable pulse for
				// each.
				sendByteToDataBus4bits(code, false);
				sendPulseEnable();
				sendByteToDataBus4bits(code, true);
				sendPulseEnable();
			}
			
			// Polls at most 101 times and fails only if the last poll still reads busy. Each poll
			// costs at least two pauses, so a display that stays busy fails after roughly 100 polls
			// instead of hanging. When ignoreIfBusy is true, nothing waits here, and only the
			// Enable pulse pauses space out the commands.
			if (!ignoreIfBusy) {
				// Waiting to check if the instruction has been executed
				int waitingBusyFlag = 0;
				boolean busy;
				while ((busy = checkBusyFlag()) && (waitingBusyFlag < 100)) { // check if busy
					waitingBusyFlag += 1;
				}
				if (busy) {
					throw new DisplayException("weird ... display seems to be too long to execute insctruction.");
				}
			}
			
			clearDataBus();
		} catch (GPIOException e) {
			throw new DisplayException("error during sending instruction", e);
		}
	}

	/**
	 * Method permitting to send data to display (see specifications of the display)
	 */
	public void sendData(byte code) throws DisplayException {
		try {
			// RS high selects the data register. Everything else follows the same steps as
			// sendInstruction.
			gpioTools.setValue(pinRegisterSelect, true);
			gpioTools.setValue(pinReadWrite, false);
			clearDataBus();
			if (displayDataBusMode == DisplayDataBusMode.Mode8bits) {
				sendByteToDataBus8bits(code);
				sendPulseEnable();
			} else {
				sendByteToDataBus4bits(code, false);
				sendPulseEnable();
				sendByteToDataBus4bits(code, true);
				sendPulseEnable();
			}
			
			if (!ignoreIfBusy) {
				// Waiting to check if the data has been accepted
				int waitingBusyFlag = 0;
				boolean busy;
				while ((busy = checkBusyFlag()) && (waitingBusyFlag < 100)) { // check if busy
					waitingBusyFlag += 1;
				}
				if (busy) {
					throw new DisplayException("weird ... display seems to be too long to accept data.");
				}
			}

			clearDataBus();
		} catch (GPIOException e) {
			throw new DisplayException("error during sending instruction", e);
		}
	}

	/**
	 * Method permitting to clear display
	 */
	public void clearDisplay() throws DisplayException {
		sendInstruction((byte) 0x01);
	}

	/**
	 * Method permitting to on/off display or cursor position or cursor blinking
	 * 
	 * @param displayOnOff
	 *            boolean to switch display on
	 * @param cursorPositionOnOff
	 *            boolean to switch display cursor position
	 * @param cursorBlinkingOnOff
	 *            boolean to switch display cursor blinking
	 */
	public void displayControl(boolean displayOnOff, boolean cursorPositionOnOff, boolean cursorBlinkingOnOff) throws DisplayException {
		this.displayOnOff = displayOnOff;
		this.cursorPositionOnOff = cursorPositionOnOff;
		this.cursorBlinkingOnOff = cursorBlinkingOnOff;
		// Bits are added onto base 0x08. Display on with cursor and blink gives 0x0F, and display
		// on alone gives 0x0C.
		byte instruction = (byte) 0x08;
		if (displayOnOff) {
			instruction += 0x04;
		}
		if (cursorPositionOnOff) {
			instruction += 0x02;
		}
		if (cursorBlinkingOnOff) {
			instruction += 0x01;
		}
		sendInstruction(instruction);
	}

	/**
	 * Switch on/off display
	 * 
	 * @param displayOnOff
	 *            display on/off
	 * @throws DisplayException
	 */
	public void displayControlDisplay(boolean displayOnOff) throws DisplayException {
		displayControl(displayOnOff, cursorPositionOnOff, cursorBlinkingOnOff);
	}

	/**
	 * Switch on/off cursor position
	 * 
	 * @param cursorPositionOnOff
	 *            cursor position on/off
	 * @throws DisplayException
	 */
	public void displayControlCursorPosition(boolean cursorPositionOnOff) throws DisplayException {
		displayControl(displayOnOff, cursorPositionOnOff, cursorBlinkingOnOff);
	}

	/**
	 * Switch on/off cursor blinking
	 * 
	 * @param cursorBlinkingOnOff
	 *            cursor blinking on/off
	 * @throws DisplayException
	 */
	public void displayControlCursorBlinking(boolean cursorBlinkingOnOff) throws DisplayException {
		displayControl(displayOnOff, cursorPositionOnOff, cursorBlinkingOnOff);
	}

	/**
	 * Method permitting to set main functionalities of display
	 * 
	 * @param displayDataBusMode
	 *            DisplayDataBusMode (8bits/4bits)
	 * @param numberDisplayedLines
	 *            boolean: true if more than 1 line displayed otherwise false
	 * @param characterFont
	 *            boolean: true if 5x11 dots otherwise 5x8 dots for character font
	 */
	public void functionSet(DisplayDataBusMode displayDataBusMode, boolean numberDisplayedLines, boolean characterFont) throws DisplayException {
		// Bits are added onto base 0x20. 8-bit, two lines, 5x8 gives 0x38, and 4-bit, two lines,
		// 5x8 gives 0x28.
		byte instruction = (byte) 0x20;
		if (displayDataBusMode == DisplayDataBusMode.Mode8bits) {
			instruction += 0x10;
		}
		if (numberDisplayedLines) {
			instruction += 0x08;
		}
		if (characterFont) {
			instruction += 0x04;
		}
		sendInstruction(instruction);
	}

	/**
	 * Method permitting to set the cursor shifting direction.
	 */
	public void entryModeSet(boolean direction, boolean accompaniesDisplayShift) throws DisplayException {
		// Bits are added onto base 0x04. entryModeSet(true, false) gives 0x06.
		byte instruction = (byte) 0x04;
		if (direction) {
			instruction += 0x02;
		}
		if (accompaniesDisplayShift) {
			instruction += 0x01;
		}
		sendInstruction(instruction);
	}

	/**
	 * Method permitting to set DDRAM address to select the displayed data.
	 */
	public void setDDRAMAddress(byte address) throws DisplayException {
		// Byte addition wraps. For example, address 0x40 gives 0xC0, stored as -64 but sent as the
		// same eight bits.
		byte instruction = (byte) 0x80;
		instruction += address;
		sendInstruction(instruction);
	}

	/**
	 * Method permitting to display string
	 */
	public void print(String text) throws DisplayException {
		// Each char is narrowed to its low 8 bits, so only codes 0 to 255 reach the display
		// unchanged. An empty string sends nothing.
		for (int i = 0; i < text.length(); i++) {
			char carac = text.charAt(i);
			sendData((byte) carac);
		}
	}

	/**
	 * Method permitting to define location where next print will be done.
	 */
	public void locate(int line, int column) throws DisplayException {
		// Line and column must be within the sizes given at construction, so line 2 or 3 is
		// rejected on a two-line display.
		if ((line < 0) || (line >= lines)) {
			throw new DisplayException("wrong line number");
		}
		if ((column < 0) || (column >= cols)) {
			throw new DisplayException("wrong column number");
		}
		// Row start addresses are 0x00, 0x40, cols and 0x40 + cols. For example, on 20 columns,
		// line 3, column 5 gives 0x59, and setDDRAMAddress then sends 0xD9.
		byte ramPosition = (byte) 0;
		if (line == 1) {
			ramPosition = (byte) 0x40;
		}
		if (line == 2) {
			ramPosition = (byte) cols;
		}
		if (line == 3) {
			ramPosition = (byte) (0x40 + cols);
		}
		ramPosition += column;
		setDDRAMAddress(ramPosition);
	}
}
