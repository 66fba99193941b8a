/*
 * Streams a URL's content into a file in the working directory, named after the last path segment,
 * and reports percent complete to a shared Swing progress bar that setProgressBar must set before
 * download is called whenever the server reports a length.
 */
package dalberia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JProgressBar;

public class FileDownload {

    private static JProgressBar barra;

    public static void setProgressBar(JProgressBar bar) {
        barra = bar;
    }

    public static void download(String url) throws IOException {
        URL endereco = new URL(url);
        String caminho = endereco.getPath();
        // Takes the text after the final slash, e.g. /dl/app.jar gives app.jar.
        String nome = caminho.substring(caminho.lastIndexOf('/') + 1);
        URLConnection conexao = endereco.openConnection();
        try (InputStream entrada = conexao.getInputStream();
                OutputStream saida = new FileOutputStream(nome)) {
            long tamanho = conexao.getContentLengthLong();
            long lidos = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, n);
                lidos += n;
                if (tamanho > 0) {
                    // Multiplying in long before dividing keeps small fractions, e.g. 4096 of 8192
                    // bytes gives 50; an unknown length (-1) skips the update.
                    barra.setValue((int) (lidos * 100 / tamanho));
                }
            }
        }
    }
}
