package fr.nortezo.jraspitools.display;

import fr.nortezo.jraspitools.RasPiPin;
import fr.nortezo.jraspitools.gpio.GPIODirection;
import fr.nortezo.jraspitools.gpio.GPIOException;
import fr.nortezo.jraspitools.gpio.GPIOTools;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Interface to control the display
 */
public class GenericGraphicDisplay {

	/**
	 * Only checked to be at least 1 and used to bound drawImage start coordinates; addressing
	 * assumes two 64-column chips of 8 pages each.
	 */
	private int width;
	private int height;
	
    private RasPiPin pinRegisterSelect;
    private RasPiPin pinReadWrite;
    private RasPiPin pinEnable;
    private RasPiPin pinData0;
    private RasPiPin pinData1;
    private RasPiPin pinData2;
    private RasPiPin pinData3;
    private RasPiPin pinData4;
    private RasPiPin pinData5;
    private RasPiPin pinData6;
    private RasPiPin pinData7;
    private RasPiPin pinChipSelect1;
    private RasPiPin pinChipSelect2;
    private RasPiPin pinReset;
    
    /**
     * Direction last given to each data line; setDirectionDataBus compares against and updates these.
     */
    private GPIODirection directionData0;
    private GPIODirection directionData1;
    private GPIODirection directionData2;
    private GPIODirection directionData3;
    private GPIODirection directionData4;
    private GPIODirection directionData5;
    private GPIODirection directionData6;
    private GPIODirection directionData7;
    
    private GPIOTools gpioTools;
    
    /**
	 * Generic graphic display supporting KS0108 like protocol 
	 * 
     * @param width
     * @param height
     * @param pinRegisterSelect RasPiPin of Register Select signal
     * @param pinReadWrite RasPiPin of Read/Write signal
     * @param pinEnable RasPiPin of Enable signal
     * @param pinData0 RasPiPin of Data0 signal
     * @param pinData1 RasPiPin of Data1 signal
     * @param pinData2 RasPiPin of Data2 signal
     * @param pinData3 RasPiPin of Data3 signal
     * @param pinData4 RasPiPin of Data4 signal
     * @param pinData5 RasPiPin of Data5 signal
     * @param pinData6 RasPiPin of Data6 signal
     * @param pinData7 RasPiPin of Data7 signal
     * @param pinChipSelect1 RasPiPin of CS1 signal
     * @param pinChipSelect2 RasPiPin of CS2 signal
     * @param pinReset RasPiPin of Reset signal
     * 
     * @throws DisplayException
     */
	public GenericGraphicDisplay(int width, int height, 
			RasPiPin pinRegisterSelect, RasPiPin pinReadWrite, RasPiPin pinEnable, 
			RasPiPin pinData0, RasPiPin pinData1, RasPiPin pinData2, RasPiPin pinData3, 
			RasPiPin pinData4, RasPiPin pinData5, RasPiPin pinData6, RasPiPin pinData7,
			RasPiPin pinChipSelect1, RasPiPin pinChipSelect2, RasPiPin pinReset) throws DisplayException{ 
		// On success the display has been reset and both chips switched on.
		init(width, height,
			 pinRegisterSelect, pinReadWrite, pinEnable, 
			 pinData0, pinData1, pinData2, pinData3, 
			 pinData4, pinData5, pinData6, pinData7,
			 pinChipSelect1, pinChipSelect2, pinReset);
	}

	/**
	 * Pins are validated and set up one at a time in signature order. A null pin throws before
	 * later pins are touched, so earlier pins stay configured. GPIO failures are rethrown as
	 * DisplayException.
	 */
	private void init(int width, int height, 
			RasPiPin pinRegisterSelect, RasPiPin pinReadWrite, RasPiPin pinEnable, 
			RasPiPin pinData0, RasPiPin pinData1, RasPiPin pinData2, RasPiPin pinData3, 
			RasPiPin pinData4, RasPiPin pinData5, RasPiPin pinData6, RasPiPin pinData7,
			RasPiPin pinChipSelect1, RasPiPin pinChipSelect2, RasPiPin pinReset) throws DisplayException{ 

		gpioTools = new GPIOTools();
		
		this.width = width;
		
		if (width<1)
			throw new DisplayException("wrong width");
	
		this.height = height;
		
		if (height<1)
			throw new DisplayException("wrong height");

		try {		
			this.pinRegisterSelect = pinRegisterSelect;
			if (this.pinRegisterSelect==null) throw new DisplayException("pinRegisterSelect not selected");
			gpioTools.init(this.pinRegisterSelect, GPIODirection.out, false, false);

			this.pinReadWrite = pinReadWrite;
			if (this.pinReadWrite==null) throw new DisplayException("pinReadWrite not selected");
			gpioTools.init(this.pinReadWrite, GPIODirection.out, false, false);

			this.pinEnable = pinEnable;
			if (this.pinEnable==null) throw new DisplayException("pinEnable not selected");
			gpioTools.init(this.pinEnable, GPIODirection.out, false, false);
			
			this.pinData0 = pinData0;
			if (this.pinData0==null) throw new DisplayException("pinData0 not selected");
			directionData0 = GPIODirection.out;
			gpioTools.init(this.pinData0, directionData0, false, false);

			this.pinData1 = pinData1;
			if (this.pinData1==null) throw new DisplayException("pinData1 not selected");
			directionData1 = GPIODirection.out;
			gpioTools.init(this.pinData1, directionData1, false, false);
			
			this.pinData2 = pinData2;
			if (this.pinData2==null) throw new DisplayException("pinData2 not selected");
			directionData2 = GPIODirection.out;
			gpioTools.init(this.pinData2, directionData2, false, false);
			
			this.pinData3 = pinData3;
			if (this.pinData3==null) throw new DisplayException("pinData3 not selected");
			directionData3 = GPIODirection.out;
			gpioTools.init(this.pinData3, directionData3, false, false);
			
			this.pinData4 = pinData4;
			if (this.pinData4==null) throw new DisplayException("pinData4 not selected");
			directionData4 = GPIODirection.out;
			gpioTools.init(this.pinData4, directionData4, false, false);
			
			this.pinData5 = pinData5;
			if (this.pinData5==null) throw new DisplayException("pinData5 not selected");
			directionData5 = GPIODirection.out;
			gpioTools.init(this.pinData5, directionData5, false, false);
			
			this.pinData6 = pinData6;
			if (this.pinData6==null) throw new DisplayException("pinData6 not selected");
			directionData6 = GPIODirection.out;
			gpioTools.init(this.pinData6, directionData6, false, false);
			
			this.pinData7 = pinData7;
			if (this.pinData7==null) throw new DisplayException("pinData7 not selected");
			directionData7 = GPIODirection.out;
			gpioTools.init(this.pinData7, directionData7, false, false);
			
			this.pinChipSelect1 = pinChipSelect1;
			if (this.pinChipSelect1==null) throw new DisplayException("pinChipSelect1 not selected");
			gpioTools.init(this.pinChipSelect1, GPIODirection.out, false, false);
			
			this.pinChipSelect2 = pinChipSelect2;
			if (this.pinChipSelect2==null) throw new DisplayException("pinChipSelect2 not selected");
			gpioTools.init(this.pinChipSelect2, GPIODirection.out, false, false);

			this.pinReset = pinReset;
			if (this.pinReset==null) throw new DisplayException("pinReset not selected");
			gpioTools.init(this.pinReset, GPIODirection.out, false, true);
		} catch (GPIOException e) {
			throw new DisplayException("error during init GPIOs", e);
		}		
		
		//Reset display and ON display
		reset();
		displayOnOff(true);
	}

	/**
	 * Pause during instruction cycle (about 1000ns).
	 * 
	 * @throws DisplayException
	 */
	private void pauseInstructionCycle() throws DisplayException{
		try {
			// Requests 1000 ns; the real pause depends on the JVM and OS timer and can be far
			// longer.
			Thread.sleep(0L, 1000);
		} catch (InterruptedException e) {
			throw new DisplayException("error during waiting instruction cycle", e);
		}
	}	
	
	/**
	 * Send a pulse on Enable pin
	 * 
	 * @throws DisplayException
	 */
	public void sendPulseEnable() throws DisplayException {
		// All control and data lines must already hold their values, since this pulse is what the
		// display acts on.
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
	 * Calls setDirection only on lines whose recorded direction differs from the requested one,
	 * then records it.
	 */
	private void setDirectionDataBus(GPIODirection direction) throws GPIOException{
        if (directionData0!=direction)
        	gpioTools.setDirection(pinData0, direction);
        if (directionData1!=direction)
        	gpioTools.setDirection(pinData1, direction);
        if (directionData2!=direction)
        	gpioTools.setDirection(pinData2, direction);
        if (directionData3!=direction)
        	gpioTools.setDirection(pinData3, direction);
        if (directionData4!=direction)
        	gpioTools.setDirection(pinData4, direction);
        if (directionData5!=direction)
        	gpioTools.setDirection(pinData5, direction);
        if (directionData6!=direction)
        	gpioTools.setDirection(pinData6, direction);
        if (directionData7!=direction)
        	gpioTools.setDirection(pinData7, direction);
        directionData0 = directionData1 = directionData2 = directionData3 = directionData4 = directionData5 = directionData6 = directionData7 = direction;
	}	
	

	/**
	 * Bit n of code drives pinData n; 0x05 sets D0 and D2 high. Negative bytes work because the
	 * mask keeps bit 7: (byte)0xB8 & 128 is 128.
	 */
	private void sendByteToDataBus8bits(byte code) throws DisplayException{
		try {
	        setDirectionDataBus(GPIODirection.out);
			
			gpioTools.setValue(pinData0, (code & 1)>0);
	        gpioTools.setValue(pinData1, (code & 2)>0);
	        gpioTools.setValue(pinData2, (code & 4)>0);
	        gpioTools.setValue(pinData3, (code & 8)>0);
	        gpioTools.setValue(pinData4, (code & 16)>0);
	        gpioTools.setValue(pinData5, (code & 32)>0);
	        gpioTools.setValue(pinData6, (code & 64)>0);
	        gpioTools.setValue(pinData7, (code & 128)>0);
	        
		} catch (GPIOException e) {
			throw new DisplayException("error using GPIO during sending data to display databus", e);
		}
	}
	
	/**
	 * Send instruction to the display
	 * 
	 * @param code instruction code
	 * @param chipSelect chipSelect selected
	 * 
	 * @throws DisplayException
	 */
	public void sendInstruction(byte code, DisplayChipSelect chipSelect) throws DisplayException {
		// RS low selects instruction and RW low selects write. Exactly one chip select is high
		// while the byte is pulsed, then it is lowered so both end low.
		try {
			gpioTools.setValue(pinRegisterSelect, false);
			gpioTools.setValue(pinReadWrite, false);
			if (chipSelect==DisplayChipSelect.CS1){
				gpioTools.setValue(pinChipSelect1, true);
				gpioTools.setValue(pinChipSelect2, false);
			}
			else{
				gpioTools.setValue(pinChipSelect1, false);
				gpioTools.setValue(pinChipSelect2, true);
			}
			
			sendByteToDataBus8bits(code);
	        
	        sendPulseEnable();
	        
			if (chipSelect==DisplayChipSelect.CS1)
				gpioTools.setValue(pinChipSelect1, false);
			else
				gpioTools.setValue(pinChipSelect2, false);
	        
		} catch (GPIOException e) {
			throw new DisplayException("error during sending instruction", e);
		}
	}

	
	/**
	 * Send data to the display
	 * 
	 * @param code byte to display
	 * @param chipSelect chipSelect
	 * @throws DisplayException
	 */
	public void sendData(byte code, DisplayChipSelect chipSelect) throws DisplayException {
		try {
			// RS high addresses display RAM rather than the instruction register.
			gpioTools.setValue(pinRegisterSelect, true);
			gpioTools.setValue(pinReadWrite, false);
			if (chipSelect==DisplayChipSelect.CS1){
				gpioTools.setValue(pinChipSelect1, true);
				gpioTools.setValue(pinChipSelect2, false);
			}
			else{
				gpioTools.setValue(pinChipSelect1, false);
				gpioTools.setValue(pinChipSelect2, true);
			}
			
			sendByteToDataBus8bits(code);
	        
	        sendPulseEnable();
	        
			if (chipSelect==DisplayChipSelect.CS1)
				gpioTools.setValue(pinChipSelect1, false);
			else
				gpioTools.setValue(pinChipSelect2, false);
	        
		} catch (GPIOException e) {
			throw new DisplayException("error during sending instruction", e);
		}
	}

	/**
	 * Read data from the display
	 * 
	 * @param chipSelect 
	 * @return byte read
	 * @throws DisplayException
	 */
	public byte readData(DisplayChipSelect chipSelect) throws DisplayException {
		int retour = 0;
		
		try {
			gpioTools.setValue(pinRegisterSelect, true);
			gpioTools.setValue(pinReadWrite, true);
			if (chipSelect==DisplayChipSelect.CS1){
				gpioTools.setValue(pinChipSelect1, true);
				gpioTools.setValue(pinChipSelect2, false);
			}
			else{
				gpioTools.setValue(pinChipSelect1, false);
				gpioTools.setValue(pinChipSelect2, true);
			}

			// The bus must be input before Enable rises so the display, not the Pi, drives the
			// data lines during the read.
			setDirectionDataBus(GPIODirection.in);
			
			gpioTools.setValue(pinEnable, true);
	        pauseInstructionCycle();
			
	        // D0 weighs 1 up to D7 at 128; D7 and D0 high give 129.
	        retour = gpioTools.getValueInteger(pinData0);
	        retour = retour+(gpioTools.getValueInteger(pinData1)*2);
	        retour = retour+(gpioTools.getValueInteger(pinData2)*4);
	        retour = retour+(gpioTools.getValueInteger(pinData3)*8);
	        retour = retour+(gpioTools.getValueInteger(pinData4)*16);
	        retour = retour+(gpioTools.getValueInteger(pinData5)*32);
	        retour = retour+(gpioTools.getValueInteger(pinData6)*64);
	        retour = retour+(gpioTools.getValueInteger(pinData7)*128);
	        
			gpioTools.setValue(pinEnable, false);
	        pauseInstructionCycle();
			
			if (chipSelect==DisplayChipSelect.CS1)
				gpioTools.setValue(pinChipSelect1, false);
			else
				gpioTools.setValue(pinChipSelect2, false);
	        
		} catch (GPIOException e) {
			throw new DisplayException("error during sending instruction", e);
		}
		
		// Keeps the low 8 bits, so 129 is returned as -127.
		return (byte)retour;
	}	
	
	/**
	 * Reset the display
	 * 
	 * @throws DisplayException
	 */
	public void reset() throws DisplayException{
		// Reset is pulled low then high, with an Enable pulse after each as a delay; reset is left
		// high.
		try {
			gpioTools.setValue(pinReset, false);
			sendPulseEnable();
			gpioTools.setValue(pinReset, true);
			sendPulseEnable();
		} catch (GPIOException e) {
			throw new DisplayException("error during reset", e);
		}		
	}
	
	/**
	 * 
	 * Turn ON or OFF the display
	 * 
	 * @param on
	 * @throws DisplayException
	 */
	public void displayOnOff(boolean on) throws DisplayException{
		if (on){
			// Each chip controls its own half and takes the instruction separately; bit 0 selects
			// on (0x3F) or off (0x3E).
			sendInstruction((byte)0x003F, DisplayChipSelect.CS1);
			sendInstruction((byte)0x003F, DisplayChipSelect.CS2);
		}
		else{
			sendInstruction((byte)0x003E, DisplayChipSelect.CS1);
			sendInstruction((byte)0x003E, DisplayChipSelect.CS2);
		}
	}

	/**
	 * Define the address of RAM            
	 * 
	 * @param adress  0 to 63
	 * @param chipSelect chip selected
	 * @throws DisplayException
	 */
	public void setAddress(byte adress, DisplayChipSelect chipSelect) throws DisplayException{
		 // Base 64 (0x40); address 10 sends 74. The caller must keep address within 0–63, as no
		 // range check is made.
		 sendInstruction((byte)(64+adress),chipSelect);
	}

	/**
	 * Define the page of the RAM to be read/write
	 * 
	 * @param page 0 to 7
	 * @param chipSelect chip selected
	 * @throws DisplayException
	 */
	public void setPage (byte page, DisplayChipSelect chipSelect) throws DisplayException{
		 // Base 184 (0xB8); page 3 sends 187, which the byte cast turns negative with the bit
		 // pattern unchanged.
		 sendInstruction((byte)(184+page),chipSelect);
	}

	/**
	 * Define the line from which the display data are displayed
	 * 
	 * @param line 0 to 63
	 * @param chipSelect chip selected
	 * @throws DisplayException
	 */
	public void setDisplayStartLine (byte line, DisplayChipSelect chipSelect) throws DisplayException{
		 // Base 192 (0xC0); line 5 sends 197.
		 sendInstruction((byte)(192+line),chipSelect);
	}
	
	/**
	 * Clear the entire screen
	 * 
	 * @throws DisplayException
	 */
	public void clear() throws DisplayException {
		
		// Address is set once per page and 64 bytes follow, relying on the column address
		// advancing after each write.
		for (int page=0;page<=7;page++){
			setPage((byte)page, DisplayChipSelect.CS1);
			setPage((byte)page, DisplayChipSelect.CS2);
			setAddress((byte)0, DisplayChipSelect.CS1);
			setAddress((byte)0, DisplayChipSelect.CS2);
			
			for (int j=0;j<=63;j++)
				sendData((byte) 0, DisplayChipSelect.CS1);
			for (int j=0;j<=63;j++)
				sendData((byte) 0, DisplayChipSelect.CS2);
		}
	}
	
	/**
	 * Draw image in <code>image</code> parameter. <br/>
	 * See <code>drawImage(BufferedImage image, int xStart, int yStart)</code>
	 * 
	 * @param image
	 * @throws DisplayException
	 */
	public void drawImage(BufferedImage image) throws DisplayException{
		drawImage(image, 0, 0);
	}	
	
	/**
	 * Draw image in <code>image</code> parameter
	 * All white pixels are displayed
	 * All other pixels are cleared
	 * 
	 * @param image
	 * @param xStart x start of image
	 * @param yStart y start of image
	 * @throws DisplayException
	 */
	public void drawImage(BufferedImage image, int xStart, int yStart) throws DisplayException{
		
		// Start coordinates are accepted from 0 up to width and height inclusive.
		if (xStart < 0 || xStart > width)
			throw new DisplayException("bad x coordinate");	
		
		if (yStart < 0 || yStart > height)
			throw new DisplayException("bad y coordinate");	
		
		int idPage = Integer.MIN_VALUE;
		int idLigne = Integer.MIN_VALUE;
		
		int i = Integer.MIN_VALUE;
		int j = Integer.MIN_VALUE;
		
		int currentByte=Integer.MIN_VALUE;
		
		DisplayChipSelect chipSelect = null;
		
		byte octetToSend = (byte)0x00;
		
		// Each page covers 8 pixel rows; drawing runs from the page holding yStart to the page
		// holding the image's last row.
		for (idPage=yStart/8; idPage<=7 && idPage*8<yStart+image.getHeight(); idPage++){
			//affichage de l'image page/page
			//idPage est le N° de la page, 0 à 7
			i=0;
			// idLigne is the screen column (0–127) and i the image column; images wider than the
			// remaining screen are clipped at column 127.
			for (idLigne=xStart; idLigne<=127 && i<image.getWidth(); i++,idLigne++){
				//Sélections des Chip Select
				if (idLigne<64){
					chipSelect = DisplayChipSelect.CS1;
					setAddress((byte)idLigne, chipSelect);
				}
				else{
					chipSelect = DisplayChipSelect.CS2;
					setAddress((byte)(idLigne-64), chipSelect);
				}
				setPage((byte)idPage, chipSelect);
				
				octetToSend=0;
				// j is the bit (row) inside the page byte, bit 0 on top. With yStart 10, page 1
				// bits 2–7 take image rows 0–5 and page 2 bit 0 takes row 6. Negative j gives
				// Math.pow below 1, which casts to 0 and adds nothing.
				for (j=yStart-idPage*8; j<=7; j++){
					currentByte=idPage*8+j-yStart;
					if (currentByte<image.getHeight()){
						// getRGB returns ARGB, so only opaque pure white (0xFFFFFFFF) sets a bit;
						// any other colour leaves it clear.
						if(image.getRGB(i, currentByte) == Color.WHITE.getRGB()){
							// Each j is added once, so the sum equals a bitwise OR; j = 7 adds
							// (byte)128, i.e. -128, setting bit 7.
							octetToSend += (byte)Math.pow(2,j);
						}
					}
				}
				// One write replaces all 8 rows of the page at this column, so rows above yStart
				// in the first page are cleared too.
				sendData(octetToSend, chipSelect);
			}
		}
	}
}
