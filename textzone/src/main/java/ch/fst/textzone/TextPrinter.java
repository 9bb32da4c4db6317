package ch.fst.textzone;

import ch.fst.hector.Utils;
import ch.fst.hector.ui.window.Window;
import ch.fst.textzone.exceptions.NoneAvailablePrinterException;
import ch.fst.textzone.exceptions.NotAvailablePrinterException;
import ch.fst.textzone.exceptions.NotConfiguredPrinterException;
import ch.fst.textzone.exceptions.PrinterException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

/**
 * Text printer component.
 * It uses native printers to print a string.
 */
public class TextPrinter 
{
	static Logger logger = Logger.getLogger(TextPrinter.class);
	
	private String text;	
	private String fontName;
	/**
	 * Starts below linesCount (0) so that the first hasMorePages check in printTextPages succeeds
	 * before any layout exists.
	 */
	private int currentLineNumber = -1;
	private int linesCount = 0;
	private TextLayout textLayout;
	private int pagesWidth;
	private int pagesHeight;	
	private PrinterData printerData; 	
	private Printer printer;
	
	/**
	 * Instantiates a new text printer.
	 *
	 * @param text text to print
	 * @param printerName name of the printer
	 * @param printerDriver driver of the printer
	 * @param fontName name of the printer font 
	 */
	public TextPrinter (String text, String printerName, String printerDriver, String fontName) 
	{
		setupPrinter(printerName, printerDriver);
		this.text = text;
		this.fontName = fontName;
	}
	
	/**
	 * Choose a printer.
	 * Raise an error if no printer is available.
	 *
	 * @param window a calling window, used for the new dialog.
	 * @param message the dialog text
	 * @return the chosen PrinterData, null if cancelled.
	 * @throws NoneAvailablePrinterException when no printer is available.
	 */
	public static PrinterData choosePrinter(Window window, String message) 
			throws NoneAvailablePrinterException 
	{
		// The list is checked first, so an exception is thrown instead of opening a dialog with
		// nothing to choose.
		if (Printer.getPrinterList().length > 0) {
			PrintDialog printDialog = new PrintDialog(window.getWindowShell(), SWT.NULL);
			printDialog.setText(message);
			return (printDialog.open());
		}
		throw new NoneAvailablePrinterException();
	}

	/**
	 * Returns a string describing the printer
	 */
	@Override
	public String toString()
	{
		String result = "Text printer - ";
		if (configured()) {
			result += printerData.driver + ":" + printerData.name;
		} else {
			result += "not configured";
		}
		return result; 
	}

	
	/**
	 * Check if the printer is configured (name and driver specified)
	 * @return true or false
	 */
	public boolean configured() 
	{
		if (printerData == null || printerData.driver.isEmpty() || printerData.name.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Check if the printer is available
	 * @return true or false
	 * @throws NotConfiguredPrinterException
	 */
	public boolean available() throws NotConfiguredPrinterException
	{
		if (configured()) {
			for (PrinterData printer : Printer.getPrinterList()) {
				// A printer matches only if both driver and name are equal.
				if (printer.driver.equals(printerData.driver) && printer.name.equals(printerData.name)) {
					return true;
				}
			} 
			return false;
		}
		throw new NotConfiguredPrinterException();
	}
	
	private int getMargin() 
	{
		// In printer device units, applied on every side. A page 5000 units wide gives pagesWidth
		// 4950.
		return 25;	
	}
	
	private void setupPrinter(String printerName, String printerDriver) 
	{
		printerData = new PrinterData();
		printerData.name = printerName;
		printerData.driver = printerDriver;          
	}
		
	/**
	 * Print text
	 * @throws PrinterException in case of problems during printing
	 */
	public void print() throws PrinterException
	{
		// available() throws NotConfiguredPrinterException when the name or driver is empty. An
		// unknown printer throws NotAvailablePrinterException instead.
		if (available()) {
	    	openPrinter();
	    	setupTextLayout();
	    	printTextPages();
	    	closePrinter();
		} else {
			throw new NotAvailablePrinterException(printerData.name);
		}
	}

	private void openPrinter() throws PrinterException
	{
		if (logger.isDebugEnabled())
			logger.debug("Opening printer...");

		printer = new Printer(printerData);
		printer.startJob("Hector " + Utils.getTimeStamp());
	}
		
	private void closePrinter()
	{
		if (logger.isDebugEnabled())
			logger.debug("Closing printer...");
		
		printer.endJob();
		printer.dispose();
	}	
	
	private void setupTextLayout() 
	{
		if (logger.isDebugEnabled())
			logger.debug("Setting text layout...");
		
		Rectangle pageBounds = printer.getBounds();
		pagesWidth = pageBounds.width - 2 * getMargin();
		pagesHeight = pageBounds.height - 2 * getMargin();
		
		textLayout = new TextLayout(printer);
		textLayout.setWidth(pagesWidth);
		textLayout.setFont(new Font(printer, fontName, 12, SWT.NORMAL));
	}

	private void printTextPages()
	{
		if (logger.isDebugEnabled())
			logger.debug("Printing text pages...");
		
		GC gc = new GC(printer);
		// Each pass lays out the remaining text again and prints the lines that fit. It then
		// removes them, so linesCount and currentLineNumber describe only the current remainder.
		while (hasMorePages()) {
			textLayout.setText(text);
		    linesCount = textLayout.getLineCount();
		    currentLineNumber = 0;
		    printer.startPage();

		    // advance to the first line that no longer fits on the current page
		    while (hasMorePages() && inSamePage()) {
		    	currentLineNumber++;
		    }
		    // With currentLineNumber equal to linesCount, the offset is the one past the last
		    // line, so the whole remainder is printed.
		    textLayout.setText(text.substring(0, getCurrentLineOffset()));
		    textLayout.draw(gc, getMargin(), getMargin());
		    printer.endPage();
		    // The text field is consumed page by page. After the last page it is empty and
		    // currentLineNumber equals linesCount, which ends the loop.
		    text = text.substring(getCurrentLineOffset());
		}
		gc.dispose();
	}
	
	private int getCurrentLineOffset() 
	{
		// getLineOffsets has one more entry than there are lines, so an index equal to linesCount
		// is valid.
		return textLayout.getLineOffsets()[currentLineNumber];		
	}
	
	private boolean hasMorePages() 
	{
		if (currentLineNumber < linesCount) {
			return true;
		} 
		return false;
	}
 
	private boolean inSamePage()
	{
		// The bottom of the line is compared, so a line ending below pagesHeight goes to the next
		// page.
		Rectangle lineBounds = textLayout.getLineBounds(currentLineNumber);
		if (lineBounds.y + lineBounds.height <= pagesHeight) {
			return true;
		} 
		return false;
	}	
}
