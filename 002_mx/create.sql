CREATE TABLE configuracion (
    id INTEGER PRIMARY KEY,
    txt_in TEXT,
    txt_out TEXT,
    txt_err TEXT,
    pdf_out TEXT,
    logo TEXT,
    jrxml TEXT,
    user TEXT,
    pass TEXT,
    produccion TEXT,
    TIPO TEXT
);
INSERT INTO configuracion (id, txt_in, txt_out, txt_err, pdf_out, logo, jrxml, user, pass, produccion, TIPO)
VALUES (1, 'txt_in', 'txt_out', 'txt_err', 'pdf_out', '', 'target/reportes/cfdi33.jasper', '', '', '0', '');
