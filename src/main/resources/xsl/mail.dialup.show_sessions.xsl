<?xml version="1.0" encoding="UTF-8"?>
<!-- The mail with the DialUp sessions of a login: the data element that call.MailReport builds. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/data">
    <html>
      <head><title>Отчет по сессиям DialUp</title></head>
      <body>
        <p>Договор: <xsl:value-of select="@contractTitle"/> (<xsl:value-of select="@contractComment"/>)</p>
        <p>Логин: <xsl:value-of select="@loginTitle"/></p>
        <p>Период: <xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></p>
        <table border="1">
          <tr><th>Начало</th><th>Окончание</th><th>Время</th><th>Стоимость</th><th>Откуда</th><th>Куда</th></tr>
          <xsl:for-each select="session">
            <tr>
              <td><xsl:value-of select="@start"/></td><td><xsl:value-of select="@stop"/></td>
              <td><xsl:value-of select="@time"/></td><td><xsl:value-of select="@cost"/></td>
              <td><xsl:value-of select="@num1"/></td><td><xsl:value-of select="@num2"/></td>
            </tr>
          </xsl:for-each>
        </table>
        <p>Всего: <xsl:value-of select="@time_amount"/>, <xsl:value-of select="@money_amount"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
