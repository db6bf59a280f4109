/*
 * Manual check run from main: stamps a QR code and footer text on every page of a fixed local PDF,
 * then prints whether the output was written.
 */
package br.gov.al.cbm.pdf;

public class TestTools 
{
	public static void main(String[] args) 
	{
		String in1 = "/home/usuario/projetos/ti.pdf";
		String out4 = "/home/usuario/projetos/ti-qrcode.pdf";
		String out1 = "/home/usuario/projetos/BGO-197-Atributos.pdf";
		String out2 = "/home/usuario/projetos/BGO-197-Protegido.pdf";
		String out3 = "/home/usuario/projetos/BGO-197-Assinatura.pdf";
		String image = "/home/usuario/projetos/Marca/logo.gif";
		
		ToolsPdf pdf = new ToolsPdf();
		EncriptionPdf pdf_encript = new EncriptionPdf();
		
		pdf_encript.setOwnerPass("OWNER_PASSWORD");
		pdf_encript.setUserPass("USER_PASSWORD");
		
		// The same text feeds both the QR code and the footer; false means a read or write error
		// was already printed.
		boolean result7 = pdf.addQRCode(out3, out4, "BOLETIM GERAL OSTENSIVO No 197, DE 19 DE OUTUBRO DE 2012.");
		System.out.print("\n Resuldado encript: " + String.valueOf(result7));
	}
}
