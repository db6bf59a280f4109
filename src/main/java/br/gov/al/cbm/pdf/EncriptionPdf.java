package br.gov.al.cbm.pdf;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;

/** Classe utilitário para criptografar arquivos PDF (Portable Document Format).
 */

public class EncriptionPdf 
{
	private byte[] userpass;
	private byte[] ownerpass;

	public void setUserPass(String userpass){
		// getBytes() uses the platform default charset, so the same password can yield different
		// bytes on different machines; a null argument throws here, not later in encript.
		this.userpass = userpass.getBytes();		
	}
	
	public void setOwnerPass(String ownerpass){
		this.ownerpass = ownerpass.getBytes();		
	}
	
	/** 
	 * @param String in : arquivo na origem
	 * @param String out : nome do arquivo com o caminho no destino
	 * @return true se foi possível gravar o arquivo no destino.
     * 
     * Permissões: 2052 (impressão permitida).
     * Tipo de criptografia: 2 (AES 128 bits).
	 */	
	public boolean encript(String in, String out)
	{
		boolean result = true;
		PdfReader reader = null;
		FileOutputStream os = null;
		try
		{
			reader = new PdfReader(in);
			PdfStamper stamper;
			stamper = new PdfStamper(reader, os = new FileOutputStream(out));
			// Both passwords must be set before this call. With 2052 as the permission flags and 2
			// as the encryption type, the output allows printing only and is encrypted with AES
			// 128 bits.
			stamper.setEncryption(userpass, ownerpass, PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
			stamper.close();
		}
		catch (Exception e) 
		{
			System.out.print("Erro ao encriptar arquivo pdf. " + in + "\n" + e.getMessage());
			return false;
		}
		finally
		{
			ToolsPdf.fecha(reader, os);
		}
		return result;
	}
	
	/** 
	 * @param String in : arquivo na origem
	 * @param String out : nome do arquivo com o caminho no destino
	 * @return true se foi possível gravar o arquivo no destino.
     * 
	 */	
	public boolean decript(String in, String out)
	{
		boolean result = true;
		PdfReader reader = null;
		FileOutputStream os = null;
		try
		{
			// Opens with the owner password, so decryption needs setOwnerPass first; the user
			// password alone is not tried.
			reader = new PdfReader(in, ownerpass);
			PdfStamper stamper;
			// No setEncryption call on this stamper, so the copy written to out carries no
			// encryption.
			stamper = new PdfStamper(reader, os = new FileOutputStream(out));
			stamper.close();
		}
		catch (Exception e) 
		{
			System.out.print("Erro ao desencriptar arquivo pdf. " + in + "\n" + e.getMessage());
			return false;
		}
		finally
		{
			ToolsPdf.fecha(reader, os);
		}
		return result;
	}
}
