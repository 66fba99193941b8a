/*
 * Updates a locally installed program and then launches it, with a small Swing window showing
 * status and download progress. main reads a URL from url_versao.txt and downloads it, then
 * compares the integer versions in versao.txt and versao_instalada.txt. When the installed number
 * is lower, it downloads the URL from url_arquivo.txt, records the new number, runs the command in
 * comando_instalar.txt and exits. Otherwise, or after an I/O error, it runs the command in
 * comando_executar.txt.
 */
package dalberia;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class DalbeRia {

    /**
     * Parses the file's first line as an integer and returns -1 when the file cannot be opened or
     * read, so a missing versao_instalada.txt compares below any non-negative new version (for
     * example -1 < 3 triggers an update).
     */
    public static int verificaVersao(String nome) {
        int versao = -1;
        try {
            FileReader arq = new FileReader(nome);
            BufferedReader lerArq = new BufferedReader(arq);
            String linha = lerArq.readLine();
            versao = Integer.parseInt(linha);
            arq.close();
        } catch (IOException e) {
            System.err.printf("Erro na abertura do arquivo: %s.\n",
                    e.getMessage());
        }

        return versao;
    }

    /**
     * Returns the file's first line as is, and is used for both URLs and shell commands; on an I/O
     * error it returns the placeholder "vazia" instead.
     */
    public static String verificaURL(String nome) {
        String url = "vazia";
        FileReader arq;
        try {
            arq = new FileReader(nome);
            BufferedReader lerArq = new BufferedReader(arq);
            url = lerArq.readLine();
            arq.close();
        } catch (IOException e) {
            System.err.printf("Erro na abertura do arquivo: %s.\n",
                    e.getMessage());
        }

        return url;
    }

    /**
     * @param args the command line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws IOException {

        System.out.println("Rodando o Atualizador...");
        JFrame janela = new JFrame("Atualizador Navegador PJE");
        JLabel label = new JLabel("Inicializando...");
        JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        FileDownload.setProgressBar(bar);

        janela.add(label, BorderLayout.NORTH);
        janela.add(bar, BorderLayout.SOUTH);
        janela.setSize(800, 100);
        janela.setVisible(true);
        try {
            String urlv = verificaURL("url_versao.txt");
            FileDownload.download(urlv);
            int versaoNova = verificaVersao("versao.txt");
            int versaoInstalada = verificaVersao("versao_instalada.txt");

            System.out.println("Versao Instalada: " + versaoInstalada + "   versao Nova:" + versaoNova);

            // Equal versions, or a read failure on both files (-1 < -1 is false), fall through to
            // launching.
            if (versaoInstalada < versaoNova) {

                String urla = verificaURL("url_arquivo.txt");

                label.setText("Baixando atualização disponivel em "+urla);
                FileDownload.download(urla);
                // The new number is written only after the download returns, so a download that
                // throws leaves the old number in place and the update is tried again on the next
                // run.
                FileWriter arq = new FileWriter("versao_instalada.txt");
                PrintWriter gravarArq = new PrintWriter(arq);
                gravarArq.printf(""+versaoNova);
                arq.close();

                String executar = verificaURL("comando_instalar.txt");
                Runtime.getRuntime().exec(executar);
                // Exits here, so the launch step below runs only when no update was installed.
                System.exit(1);

            } else {
                label.setText("Você já possui a versão mais nova");

            }
            label.setText("Executando o Navegador...");
            String executar = verificaURL("comando_executar.txt");
            Runtime.getRuntime().exec(executar);

        } catch (IOException e) {
            System.err.printf("Erro na atualização do arquivo: %s.\n",
                    e.getMessage());
            // Even when updating fails, the program is still started with the command from
            // comando_executar.txt.
            String executar = verificaURL("comando_executar.txt");
            Runtime.getRuntime().exec(executar);
        }
        janela.dispose();
        System.exit(1);

    }

}
