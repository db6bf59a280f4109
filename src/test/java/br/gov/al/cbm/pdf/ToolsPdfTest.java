/*
 * Checks ToolsPdf page counting, version conversion, concatenation, splitting, metadata and
 * QR-code stamping against PDFs built here with iText. Page i of each generated file reads "Pagina
 * i", so the extracted text shows which source page ended up where. Each test writes into its own
 * TemporaryFolder, which JUnit recreates for every test. The last test confirms that each listed
 * operation, including EncriptionPdf, reports failure for a missing input instead of raising an
 * error.
 */
package br.gov.al.cbm.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsPdfTest 
{
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	private final ToolsPdf tools = new ToolsPdf();

	/** Cria em pasta um PDF com o número de páginas pedido; a página i traz o texto "Pagina i". */
	static String criaPdf(File pasta, String nome, int paginas) throws Exception
	{
		File file = new File(pasta, nome);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (int i=1; i<=paginas; i++)
		{
			// iText ignores newPage on a still-empty first page, so the file has exactly paginas
			// pages. The method is package-visible so EncriptionPdfTest can reuse it.
			document.newPage();
			document.add(new Paragraph("Pagina " + i));
		}
		document.close();
		return file.getPath();
	}

	/**
	 * Page numbers are 1-based, and a new reader opens the file on each call.
	 */
	static String texto(String in, int pagina) throws Exception
	{
		return PdfTextExtractor.getTextFromPage(new PdfReader(in), pagina);
	}

	private String caminho(String nome)
	{
		return new File(pasta.getRoot(), nome).getPath();
	}

	@Test
	public void contaPaginas() throws Exception
	{
		assertEquals(3, tools.getNumberPages(criaPdf(pasta.getRoot(), "tres.pdf", 3)));
	}

	@Test
	public void converteVersaoNasDuasFormas() throws Exception
	{
		String in = criaPdf(pasta.getRoot(), "in.pdf", 2);
		assertTrue(tools.convertVersion(in, caminho("sem.pdf")));
		// The first conversion runs before any compression level is set, giving a baseline.
		// Setting level 9 must then give a smaller file, whose header version character is '4'.
		tools.setCompression(9);
		assertTrue(tools.convertVersion(in, caminho("v14.pdf")));
		assertTrue(new File(caminho("v14.pdf")).length() < new File(caminho("sem.pdf")).length());
		PdfReader reader = new PdfReader(caminho("v14.pdf"));
		assertEquals(2, reader.getNumberOfPages());
		assertEquals('4', reader.getPdfVersion());
		assertEquals("Pagina 2", texto(caminho("v14.pdf"), 2));

		// With an explicit version, the result is checked through the catalog's Version entry
		// rather than the header.
		assertTrue(tools.convertVersion(in, caminho("v17.pdf"), PdfWriter.PDF_VERSION_1_7));
		reader = new PdfReader(caminho("v17.pdf"));
		assertEquals(2, reader.getNumberOfPages());
		assertEquals(PdfWriter.PDF_VERSION_1_7, reader.getCatalog().getAsName(PdfName.VERSION));
	}

	@Test
	public void concatenaNaOrdemDeInsercao() throws Exception
	{
		// concat returns false with no files queued. Files are appended in call order, so page 3
		// of the result is page 1 of b.pdf (2 + 1).
		assertFalse(tools.concat(caminho("vazio.pdf")));
		tools.setFileConcat(criaPdf(pasta.getRoot(), "a.pdf", 2));
		tools.setFileConcat(criaPdf(pasta.getRoot(), "b.pdf", 3));
		assertTrue(tools.concat(caminho("ab.pdf")));
		assertEquals(5, tools.getNumberPages(caminho("ab.pdf")));
		assertEquals("Pagina 2", texto(caminho("ab.pdf"), 2));
		assertEquals("Pagina 1", texto(caminho("ab.pdf"), 3));
	}

	@Test
	public void divideEmVolumesDeInterPaginas() throws Exception
	{
		String in = criaPdf(pasta.getRoot(), "livro.pdf", 25);
		// Pages 1 to 25 in volumes of 10 give 10, 10 and 5 pages. Each volume is named by
		// inserting -n before the extension, and no fourth volume is written.
		assertEquals(3, tools.split(in, caminho("vol.pdf"), 10, 1, 25));
		assertEquals(10, tools.getNumberPages(caminho("vol-1.pdf")));
		assertEquals(10, tools.getNumberPages(caminho("vol-2.pdf")));
		assertEquals(5, tools.getNumberPages(caminho("vol-3.pdf")));
		assertEquals("Pagina 21", texto(caminho("vol-3.pdf"), 1));
		assertFalse(new File(caminho("vol-4.pdf")).exists());
		// Starting at page 4 leaves 22 pages: 4–13, 14–23, then only 24–25.
		assertEquals(3, tools.split(in, caminho("meio.pdf"), 10, 4, 25));
		assertEquals("Pagina 4", texto(caminho("meio-1.pdf"), 1));
		assertEquals(2, tools.getNumberPages(caminho("meio-3.pdf")));
		assertEquals("Pagina 24", texto(caminho("meio-3.pdf"), 1));
	}

	@Test
	public void divideEmUmVolumeQuandoFimNaoPassaDoIntervalo() throws Exception
	{
		String in = criaPdf(pasta.getRoot(), "livro.pdf", 10);
		// Pages 3 to 7 make 5 pages, fewer than the volume size, so one -1 file holds them all.
		assertEquals(1, tools.split(in, caminho("parte.pdf"), 10, 3, 7));
		assertEquals(5, tools.getNumberPages(caminho("parte-1.pdf")));
		assertEquals("Pagina 3", texto(caminho("parte-1.pdf"), 1));
	}

	@Test
	public void gravaMetadados() throws Exception
	{
		tools.setPdfauthor("Autor");
		tools.setPdfsubject("Assunto");
		tools.setPdfcreator("Criador");
		// Title is expected to be the input file name without its extension, while CreationDate
		// only has to exist.
		assertTrue(tools.process(criaPdf(pasta.getRoot(), "boletim.pdf", 1), caminho("meta.pdf")));
		HashMap<String, String> info = new PdfReader(caminho("meta.pdf")).getInfo();
		assertEquals("boletim", info.get("Title"));
		assertEquals("Autor", info.get("Author"));
		assertEquals("Assunto", info.get("Subject"));
		assertEquals("Criador", info.get("Creator"));
		assertNotNull(info.get("CreationDate"));
	}

	@Test
	public void carimbaQRCodeERodapeEmCadaPagina() throws Exception
	{
		String rodape = "BOLETIM GERAL OSTENSIVO No 197";
		// Each page must contain the footer text and at least one image XObject in its resources.
		// That image is how the stamped QR code is detected.
		assertTrue(tools.addQRCode(criaPdf(pasta.getRoot(), "bgo.pdf", 2), caminho("qr.pdf"), rodape));
		PdfReader reader = new PdfReader(caminho("qr.pdf"));
		assertEquals(2, reader.getNumberOfPages());
		for (int i=1; i<=2; i++)
		{
			assertTrue(texto(caminho("qr.pdf"), i).contains(rodape));
			PdfDictionary xobjects = reader.getPageResources(i).getAsDict(PdfName.XOBJECT);
			boolean imagem = false;
			for (PdfName nome : xobjects.getKeys())
			{
				imagem |= PdfName.IMAGE.equals(xobjects.getAsStream(nome).getAsName(PdfName.SUBTYPE));
			}
			assertTrue(imagem);
		}
	}

	@Test
	public void arquivoInexistenteDaFalsoSemExcecao()
	{
		// This path is never created, so every call below must return false or 0 rather than fail.
		String in = caminho("nao-existe.pdf");
		assertEquals(0, tools.getNumberPages(in));
		assertFalse(tools.convertVersion(in, caminho("a.pdf")));
		assertFalse(tools.convertVersion(in, caminho("b.pdf"), PdfWriter.PDF_VERSION_1_7));
		assertFalse(tools.process(in, caminho("c.pdf")));
		assertFalse(tools.addQRCode(in, caminho("d.pdf"), "texto"));
		// A missing file queued for concatenation makes concat return false.
		tools.setFileConcat(in);
		assertFalse(tools.concat(caminho("e.pdf")));
		EncriptionPdf encription = new EncriptionPdf();
		encription.setUserPass("usuario");
		encription.setOwnerPass("dono");
		assertFalse(encription.encript(in, caminho("f.pdf")));
		assertFalse(encription.decript(in, caminho("g.pdf")));
	}
}
