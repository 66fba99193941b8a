# Stand-in for the Navegador PJE installer: it only leaves a trace.
touch navegador_instalado
