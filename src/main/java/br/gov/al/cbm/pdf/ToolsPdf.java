package br.gov.al.cbm.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Classe utilitário para manipular arquivos PDF (Portable Document Format)
 */

public class ToolsPdf 
{
	/**
	 * Passed straight to setCompressionLevel; valid ZLIB levels are 0 to 9, and 0 writes streams
	 * uncompressed.
	 */
	protected int compression = 0;
	protected String pdfauthor = "";
	protected String pdfcreator = "";
	protected String pdfsubject = "";
	
	public void setPdfauthor(String pdfauthor) {
		this.pdfauthor = pdfauthor;
	}

	public void setPdfcreator(String pdfcreator) {
		this.pdfcreator = pdfcreator;
	}

	public void setPdfsubject(String pdfsubject) {
		this.pdfsubject = pdfsubject;
	}

	/**
	 * Files accumulate across concat calls; nothing here ever clears the list.
	 */
	protected ArrayList<String> files = new ArrayList<String>();
  
	public void setFileConcat(String file)
	{
		this.files.add(file);
	}	
	
	/** setCompression 
	 * 	 
	 * valores utilizados para determinar o nível de compressão do 
	 * padrão ZLIB, o nível varia de 0 para 9 onde 0 significa  
	 * nenhuma compressão e 9 significa compressão máxima.
	 *  
	 * A compressão máxima consome maior quantidade de recursos.
	 */	
	
	public void setCompression(int compression)
	{
		 this.compression = compression;
	}
	
	/** 
	 * @param String in : arquivo na origem.
	 * @return int com números de página do PDF.
     *
	 */
	
	public int getNumberPages(String in)
	{
		// Zero is returned both for a read failure and for a document with no pages.
		int count = 0;
		try 
		{
			PdfReader pdfReader = new PdfReader(in);
			count = pdfReader.getNumberOfPages();
			pdfReader.close();
		} 
		catch (Exception e) 
		{
			System.out.print("Erro ao ler PDF para calculo de quantidade de paginas. " + in + "\n" + e.getMessage());
			return 0;
		} 
		return count;
	}
	
	/** 
	 * @param String in : arquivo na origem
	 * @param String out : arquivo no destino com a nova versão
	 * @return true se foi possível gravar o arquivo no destino.
	 */
	
    public boolean convertVersion(String in, String out)
	{
		boolean result = true;
        PdfName version = PdfWriter.PDF_VERSION_1_4;
		Document document = new Document();
		PdfReader reader = null;
		FileOutputStream os = null;
		try
		{
			reader = new PdfReader(in);
			int total = reader.getNumberOfPages();
			PdfWriter writer;
			writer = PdfWriter.getInstance(document, os = new FileOutputStream(out));
			writer.setPdfVersion(version);
			writer.setCompressionLevel(this.compression);
			document.open();
			PdfContentByte cb = writer.getDirectContent();	
			for (int i=1; i<=total; i++)
			{
				PdfImportedPage page = writer.getImportedPage(reader, i);
				// The page size must be set before newPage, because newPage applies the current
				// size to the page it opens; otherwise pages keep the default size.
				document.setPageSize(page.getBoundingBox());
				document.newPage();
				// Pages are stamped as templates, so the original page content is copied but
				// interactive parts such as annotations and form fields are not carried over.
				cb.addTemplate(page, 0, 0);			
			}
			document.close();
		} 
		catch (Exception e) 
		{
			System.out.print("Erro ao converter arquivo pdf. " + in + "\n" + e.getMessage());
			return false;
		}	
		finally
		{
			fecha(reader, os);
		}
		return result;
	}
    
	/** 
	 * @param String in : arquivo na origem.
	 * @param String out : arquivo no destino com a nova versão.
	 * @param version : nova versão do arquivo PDF gerado.
	 * Ex. PdfName version = PdfWriter.PDF_VERSION_1_4;
	 * @return true se foi possível gravar o arquivo no destino.
	 */
	
    public boolean convertVersion(String in, String out, PdfName version)
	{
		boolean result = true;
		Document document = new Document();
		PdfReader reader = null;
		FileOutputStream os = null;
		try
		{
			reader = new PdfReader(in);
			int total = reader.getNumberOfPages();
			PdfWriter writer;
			writer = PdfWriter.getInstance(document, os = new FileOutputStream(out));
			writer.setCompressionLevel(this.compression);
			// Unlike the overload without a version argument, compression is set before the
			// version; the two calls are independent, so the order has no effect.
			writer.setPdfVersion(version);
			document.open();
			PdfContentByte cb = writer.getDirectContent();	
			for (int i=1; i<=total; i++)
			{
				PdfImportedPage page = writer.getImportedPage(reader, i);
				document.setPageSize(page.getBoundingBox());
				document.newPage();
				cb.addTemplate(page, 0, 0);			
			}
			document.close();
		} 
		catch (Exception e) 
		{
			System.out.print("Erro ao converter arquivo pdf. " + in + "\n" + e.getMessage());
			return false;
		}	
		finally
		{
			fecha(reader, os);
		}
		return result;
	}	
	
	/** 
	 * @param String out : arquivo no destino.
	 * @return true se foi possível gravar o arquivo no destino.
     * 
     * Função para concatenar arquivos do tipo pdf.
     * setFileConcat("/user/document/arq-1.pdf)
     * setFileConcat("c:\\document\arq-02.pdf)
     * no destino os arquivos serão gravados na ordem de inserção
	 */
    
    public boolean concat(String out)
	{
		boolean result = true;
		PdfName version = PdfWriter.PDF_VERSION_1_4;
		Document document = new Document();
		PdfReader reader = null;
		FileOutputStream os = null;
		try
		{
			PdfCopy copy = new PdfCopy(document, os = new FileOutputStream(out));
			copy.setPdfVersion(version);
			copy.setCompressionLevel(this.compression);
			document.open();
			// Readers are opened once per file and pages appended in list order; an empty list
			// opens and closes a document with no pages, which the library rejects, so false is
			// returned.
			for (int i=0; i< this.files.size(); i++)
			{
				reader = new PdfReader(this.files.get(i));
				int total = reader.getNumberOfPages();
				for (int z=1; z<=total; z++)
				{
					PdfImportedPage page = copy.getImportedPage(reader, z);
					document.setPageSize(page.getBoundingBox());
					copy.addPage(page);					
				}				
				copy.freeReader(reader);
				reader.close();
			}
			document.close();					
		} 
		catch (Exception e) 
		{
			System.out.print("Erro ao concatenar arquivos pdfs." + e.getMessage());
			return false;
		}			
		finally
		{
			fecha(reader, os);
		}
		return result;
	}	
    
	/** 
	 * @param String in : arquivo na origem.
	 * @param String out : nome do arquivo com o caminho no destino.
	 * @param int inter : intervalo na quebra em paginas
	 * @param int start : página iniciar da quebra
	 * @param int end : página finalizar a quebra
	 * @return int quantidades de arquivos gerados.
	 */
	
	public int split(String in, String out, int inter, int start, int end)
	{
		int vols = 0;		
		int gerados = 0;
		// With end <= inter everything goes to a single volume covering start to end. Otherwise
		// pages start to end are cut into blocks of inter: start = 4, end = 25, inter = 10
		// gives mod = 2, vols = 3, volumes 4-13, 14-23 and 24-25.
		if (end > inter)
		{
			// inter must be positive; when end > inter and inter is 0, this throws
			// ArithmeticException.
			int mod = (end - start + 1)%inter;
			vols = (end - start + 1)/inter;
			if (mod != 0) 
			{
				vols++;
			}	
			for(int i=1; i<=vols; i++)
			{
				int page_start = (start + ((i-1)*inter));
				int page_end;	
				if (i==vols)
				{
					if (mod > 0)
					{
						page_end = ((start - 1) + ((i-1)*inter) + mod);
					} else {
						page_end = ((start - 1) + (i*inter));
					}
				} else {
					page_end = ((start - 1) + (i*inter));
				}
				// Each volume reopens the source file; a volume that fails is logged and not counted.
				if (this.fileSplit(in, out, page_start, page_end, i)) gerados++;
			}			
		}
		else
		{
			if (this.fileSplit(in, out, start, end, 1)) gerados++;
		}
		return gerados;
	}	
	
	private boolean fileSplit(String in, String out, int start, int end, int vol)
	{		
	    PdfContentByte cb;
	     
		Document document = new Document();
		PdfReader pdfReader = null;
		FileOutputStream os = null;
		File file = new File(out);
		// The name is cut at the first ".pdf" and also lowercased, so
		// the output name may differ in case from out.
		String[] filename = file.getName().toLowerCase().split("\\.pdf");
		// nome de saída: <nome>-<volume>.pdf no mesmo diretório de destino
		String fileout = file.getPath().substring(0, file.getPath().indexOf(file.getName())) + filename[0] + "-" + String.valueOf(vol) + ".pdf"; 
		try 
		{
			pdfReader = new PdfReader(in);
			PdfWriter writer;
			writer = PdfWriter.getInstance(document, os = new FileOutputStream(fileout));
			writer.setPdfVersion(PdfWriter.VERSION_1_4);
			writer.setCompressionLevel(this.compression);
			document.open();
			cb = writer.getDirectContent();	
			for (int z=start; z<=end; z++)
			{
				PdfImportedPage page = writer.getImportedPage(pdfReader, z);
				document.setPageSize(page.getBoundingBox());
				document.newPage();
				cb.addTemplate(page, 0, 0);				
			}
			document.close();
		} 
		catch (Exception e) 
		{
			System.out.print("Erro dividir arquivo pdf. " + in + "\n" + e.getMessage());
			return false;
		}	
		finally
		{
			fecha(pdfReader, os);
		}
		return true;
	}	

	/** Fecha o leitor e o arquivo de destino, que ficam abertos quando a gravação falha. */
	static void fecha(PdfReader reader, FileOutputStream os)
	{
		if (reader != null) reader.close();
		try
		{
			if (os != null) os.close();
		}
		catch (Exception e)
		{
			System.out.print("Erro ao fechar arquivo pdf. " + e.getMessage());
		}
	}
    
	/** 
	 * @param String in : arquivo na origem
	 * @param String out : nome do arquivo com o caminho no destino.
	 * @return boolean true se foi possível gravar o arquivo no destino.
     * 
     * Realiza modificações de metadata
	 */
    
    public boolean process(String in, String out)
	{
		boolean result = true;
		PdfName version = PdfWriter.PDF_VERSION_1_4;
		Document document = new Document();
		PdfReader reader = null;
		FileOutputStream os = null;
		try
		{
			reader = new PdfReader(in);
			int total = reader.getNumberOfPages();
			PdfWriter writer;
			writer = PdfWriter.getInstance(document, os = new FileOutputStream(out));
			writer.setPdfVersion(version);
			writer.setCompressionLevel(this.compression);
			document.open();
			File file = new File(in);
			String[] filename = file.getName().toLowerCase().split("\\.pdf");
			// The title is the lowercased file name with the text before the first match of
			// ".pdf"; a name starting with the match leaves an empty first element.
			document.addTitle(filename[0]);
			// Empty metadata fields are skipped, so the default empty strings add no entries.
			if (!pdfauthor.isEmpty()) document.addAuthor(pdfauthor);
			if (!pdfsubject.isEmpty()) document.addSubject(pdfsubject);
			if (!pdfcreator.isEmpty()) document.addCreator(pdfcreator);			
			// Metadata must be added after open and before the first page is written, which is why
			// these calls come before the loop.
			document.addCreationDate();
			PdfContentByte cb = writer.getDirectContent();	
			for (int i=1; i<=total; i++)
			{
				PdfImportedPage page = writer.getImportedPage(reader, i);
				document.setPageSize(page.getBoundingBox());
				document.newPage();
				cb.addTemplate(page, 0, 0);			
			}
			document.close();
		} 
		catch (Exception e) 
		{
			System.out.print("Erro ao processar arquivo pdf. " + in + "\n" + e.getMessage());
			return false;
		}	
		finally
		{
			fecha(reader, os);
		}
		return result;
	}	
    
	/**
	 * Adiciona em cada página um QRCode no canto inferior direito e o texto no rodapé.
	 *  
	 * @param in : arquivo na origem
	 * @param out : nome do arquivo com o caminho no destino
	 * @param text : conteúdo do QRCode e do texto do rodapé
	 * @return true se foi possível gravar o arquivo no destino.
	 */
	
    public boolean addQRCode(String in, String out, String text)
	{
		boolean result = true;
		PdfName version = PdfWriter.PDF_VERSION_1_4;
		Document document = new Document();
		PdfReader reader = null;
		FileOutputStream os = null;
		try
		{
			reader = new PdfReader(in);
			int total = reader.getNumberOfPages();
			PdfWriter writer;
			writer = PdfWriter.getInstance(document, os = new FileOutputStream(out));
			writer.setPdfVersion(version);
			writer.setCompressionLevel(this.compression);
			document.open();
			File file = new File(in);
			String[] filename = file.getName().toLowerCase().split("\\.pdf");
			document.addTitle(filename[0]);
			if (!pdfauthor.isEmpty()) document.addAuthor(pdfauthor);
			if (!pdfsubject.isEmpty()) document.addSubject(pdfsubject);
			if (!pdfcreator.isEmpty()) document.addCreator(pdfcreator);			
			document.addCreationDate();
			PdfContentByte cb = writer.getDirectContent();
			// The QR image is built once at 60 by 60 and reused on every page, so it is embedded
			// only once in the output.
			BarcodeQRCode imgQRCode = new BarcodeQRCode(text, 60, 60, null);
			Image imgQR = imgQRCode.getImage();
			Phrase frase = new Phrase(text, new Font(Font.FontFamily.HELVETICA, 8));
			for (int i=1; i<=total; i++)
			{
				PdfImportedPage page = writer.getImportedPage(reader, i);
				document.setPageSize(page.getBoundingBox());
				document.newPage();
				cb.addTemplate(page, 0, 0);
				float width = page.getWidth();
				// Position is relative to the page's lower-left origin: on a 595-wide page the
				// code sits at x = 535, y = 0, flush with the bottom-right corner.
				imgQR.setAbsolutePosition(width - 60, 0);
				cb.addImage(imgQR);
				// The footer starts at x = 30, y = 15 on a single line that does not wrap, so long
				// text can run under the QR code or off the page.
				ColumnText.showTextAligned(
						cb,
                        Element.ALIGN_LEFT,
                        frase,
                        30, 15, 0);
			}
			document.close();
		} 
		catch (Exception e) 
		{
			System.out.print("Erro ao adicionar QRCode. " + in + "\n" + e.getMessage());
			return false;
		}	
		finally
		{
			fecha(reader, os);
		}
		return result;
	}	
}
