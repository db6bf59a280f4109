/*
 * Runs EncriptionPdf round trips on a two-page PDF inside a JUnit temporary folder. Each test
 * reopens the output with iText to check the encryption mode, the permissions and the decrypted
 * result.
 */
package br.gov.al.cbm.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncriptionPdfTest 
{
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	private final EncriptionPdf encription = new EncriptionPdf();

	/**
	 * Sets both passwords on the shared field before encrypting, so a later decript call on the
	 * same object still has them.
	 */
	private String encriptado() throws Exception
	{
		String out = new File(pasta.getRoot(), "protegido.pdf").getPath();
		encription.setUserPass("usuario");
		encription.setOwnerPass("dono");
		assertTrue(encription.encript(ToolsPdfTest.criaPdf(pasta.getRoot(), "in.pdf", 2), out));
		return out;
	}

	@Test
	public void encriptaComAes128SoPermitindoImprimir() throws Exception
	{
		PdfReader reader = new PdfReader(encriptado(), "usuario".getBytes());
		assertTrue(reader.isEncrypted());
		assertEquals(PdfWriter.ENCRYPTION_AES_128, reader.getCryptoMode());
		assertFalse(reader.isOpenedWithFullPermissions());
		// The mask keeps only the checked permission bits, and these must equal printing alone.
		assertEquals(PdfWriter.ALLOW_PRINTING, reader.getPermissions() & 0xF3C);
	}

	@Test
	public void desencriptaComSenhaDoDono() throws Exception
	{
		String in = encriptado();
		String out = new File(pasta.getRoot(), "livre.pdf").getPath();
		assertTrue(encription.decript(in, out));
		PdfReader reader = new PdfReader(out);
		assertFalse(reader.isEncrypted());
		assertEquals(2, reader.getNumberOfPages());

		// decript takes the owner password from this same object, so a wrong password must make it
		// return false.
		encription.setOwnerPass("errada");
		assertFalse(encription.decript(in, new File(pasta.getRoot(), "outro.pdf").getPath()));
	}
}
