/*
 * Answers metadata calls for one connection without asking the server. Connection facts come from
 * the TelvirelConnection passed in, and the server version numbers are parsed from the static
 * cmProtocol.versionString. getTypeInfo builds a finished in-memory result set from the
 * TelvirelTypes tables, one row at a time through typeInfoRow. The other answers are constants
 * written in this class. Each unsupported method throws the exception built by unsupported, whose
 * SQLState IM001 lets a caller tell a missing answer from a server error.
 */
package Telvirel.jdbc.driver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DatabaseMetaData of the Telvirel driver. It answers only from what the driver itself holds:
 * its version, the connection's URL, user and settings, the transaction isolation levels and
 * result set types the connection and statements accept, and the type table of TelvirelTypes.
 * Every other method throws SQLException with SQLState IM001.
 */
public class TelvirelDatabaseMetaData implements DatabaseMetaData
{
	/**
	 * Holds the 18 column names of the getTypeInfo result in JDBC order. TYPE_INFO_CODES and the
	 * values array in typeInfoRow are matched to this array by position, so adding, removing or
	 * moving a column means editing all three at the same index.
	 */
	private static final String[] TYPE_INFO_COLUMNS = { "TYPE_NAME", "DATA_TYPE", "PRECISION",
		"LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE",
		"SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME",
		"MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "NUM_PREC_RADIX" };
	/** driver codes of the getTypeInfo columns; a boolean is CHAR "1" or "0" */
	private static final int[] TYPE_INFO_CODES = { Types.VARCHAR, Types.INTEGER, Types.INTEGER,
		Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.CHAR, Types.SMALLINT,
		Types.CHAR, Types.CHAR, Types.CHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT,
		Types.INTEGER, Types.INTEGER, Types.INTEGER };

	/**
	 * Holds the connection this object describes. getURL, getUserName, isReadOnly and
	 * getConnection call it on every request, so nothing about the connection is cached here.
	 */
	private TelvirelConnection conn;

	TelvirelDatabaseMetaData(TelvirelConnection conn)
	{
		this.conn = conn;
	}

	public String getURL() throws SQLException
	{
		return conn.getURL();
	}

	public String getUserName() throws SQLException
	{
		return conn.getUser();
	}

	public boolean isReadOnly() throws SQLException
	{
		return conn.isReadOnly();
	}

	public String getDatabaseProductName() throws SQLException
	{
		return "Telvirel";
	}

	/**
	 * The server version "major.minor.patch" received at login. It is kept in a static field, so
	 * it is the version of the last server logged in to over TCP; before any such login it is
	 * unknown and this throws.
	 */
	public String getDatabaseProductVersion() throws SQLException
	{
		// A null field means that no TCP login has stored a version yet. The exception then
		// carries SQLState IM001 like every other unsupported answer.
		if (cmProtocol.versionString == null)
			throw unsupported("getDatabaseProductVersion");
		return cmProtocol.versionString;
	}

	public String getDriverName() throws SQLException
	{
		return "Telvirel JDBC driver";
	}

	public String getDriverVersion() throws SQLException
	{
		// The version string comes from version.version, while getDriverMajorVersion and
		// getDriverMinorVersion return the literals 3 and 5. Nothing ties these together, so a
		// release change must update both places.
		return version.version;
	}

	public int getDriverMajorVersion()
	{
		return 3;
	}

	public int getDriverMinorVersion()
	{
		return 5;
	}

	public int getDefaultTransactionIsolation() throws SQLException
	{
		// A fixed answer that is not read from the connection. It is one of the three levels that
		// supportsTransactionIsolationLevel accepts.
		return Connection.TRANSACTION_READ_COMMITTED;
	}

	public boolean supportsTransactions() throws SQLException
	{
		return true;
	}

	/** the levels TelvirelConnection.setTransactionIsolation accepts */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		// Any other value falls to the default branch and gives false, including
		// TRANSACTION_READ_UNCOMMITTED and TRANSACTION_NONE. For example, 8 (SERIALIZABLE) gives
		// true and 1 (READ_UNCOMMITTED) gives false.
		switch (level)
		{
		case Connection.TRANSACTION_READ_COMMITTED:
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * One row per type of TelvirelTypes except NULL. Only the type name, its java.sql.Types code,
	 * a precision for the fixed-size types, the quote around character literals and whether a
	 * numeric type is unsigned are known; the other columns are NULL.
	 */
	public ResultSet getTypeInfo() throws SQLException
	{
		// The result set is made with the no-argument constructor and filled by hand, so no server
		// round trip happens here.
		TelvirelResultSet rs = new TelvirelResultSet();
		TableMetaData tm = new TableMetaData(TYPE_INFO_COLUMNS.length);
		for (int i = 0; i < TYPE_INFO_COLUMNS.length; i++)
		{
			tm.setColumnName(i, TYPE_INFO_COLUMNS[i]);
			// setColumnName takes a 0-based index but setColumnType takes a 1-based column number,
			// the same pairing ABCheckResultSet uses. So i = 0 gives column 1 the name TYPE_NAME
			// and the code VARCHAR.
			tm.setColumnType(i + 1, TYPE_INFO_CODES[i]);
		}
		rs.setTableMetaData(tm);
		for (int i = 0; i < TelvirelTypes.CODES.length; i++)
		{
			// An entry whose CODES value is 0 gets no row. Every other entry gets exactly one row,
			// in TelvirelTypes order.
			if (TelvirelTypes.CODES[i] != 0)
				rs.addRow(typeInfoRow(i));
		}
		// Without this, next() would ask the server for more rows once these are read.
		rs.setFetchComplete(true);
		return rs;
	}

	/** the only result set types TelvirelStatement accepts */
	public boolean supportsResultSetType(int type) throws SQLException
	{
		// TYPE_SCROLL_SENSITIVE and any unknown value give false.
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		// Both parts must hold, so (TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY) gives true, while
		// CONCUR_UPDATABLE gives false for every type.
		return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean supportsBatchUpdates() throws SQLException
	{
		return true;
	}

	public Connection getConnection() throws SQLException
	{
		// Returns the same connection object that was passed to the constructor.
		return conn;
	}

	public boolean supportsSavepoints() throws SQLException
	{
		// A fixed true, like supportsBatchUpdates and supportsTransactions, with no server check
		// behind it.
		return true;
	}

	/** createStatement with a holdability is refused, so no holdability is supported */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException
	{
		// Gives false for every argument, HOLD_CURSORS_OVER_COMMIT and CLOSE_CURSORS_AT_COMMIT
		// alike, while getResultSetHoldability further down throws.
		return false;
	}

	public int getDatabaseMajorVersion() throws SQLException
	{
		// Reads part 0 of the version string, so "7.2.1" gives 7 here, and getDatabaseMinorVersion
		// gives 2 from part 1.
		return versionPart(0, "getDatabaseMajorVersion");
	}

	public int getDatabaseMinorVersion() throws SQLException
	{
		return versionPart(1, "getDatabaseMinorVersion");
	}

	/** part i of the server version "major.minor.patch"; throws if the version is unknown */
	private static int versionPart(int i, String methodName) throws SQLException
	{
		String v = cmProtocol.versionString;
		// split takes a regular expression, so the dot is escaped. An unescaped "." would match
		// every character and leave no parts at all. A null version becomes an empty array, so the
		// lookup below fails the same way as a missing part.
		String[] parts = v == null ? new String[0] : v.split("\\.");
		try
		{
			// Any failure here becomes the IM001 exception. "7" has no part 1
			// (ArrayIndexOutOfBoundsException), and "7.x" has a part 1 that parseInt rejects
			// (NumberFormatException). trim lets " 7 " still parse as 7.
			return Integer.parseInt(parts[i].trim());
		}
		catch (RuntimeException e)
		{
			throw unsupported(methodName);
		}
	}

	/** the getTypeInfo row of TelvirelTypes entry i, values in the column order above */
	private static TelvirelRow typeInfoRow(int i)
	{
		// code is the driver's own type code, and it drives the precision, unsigned and quote
		// choices below. The DATA_TYPE column instead reports JDBC_TYPES[i].
		int code = TelvirelTypes.CODES[i];
		Integer precision;
		// Only the fixed-size codes listed here get a PRECISION. Any other code, CHAR, VARCHAR and
		// DECIMAL among them, falls to the default and reports NULL. Code 9 gets 26, the same
		// width that ColumnMetaData.getDisplaySize gives it.
		switch (code)
		{
		case Types.SMALLINT: precision = Integer.valueOf(5); break;
		case Types.INTEGER: precision = Integer.valueOf(10); break;
		case Types.BIGINT: precision = Integer.valueOf(19); break;
		case Types.REAL: precision = Integer.valueOf(7); break;
		case Types.DOUBLE: precision = Integer.valueOf(15); break;
		case 9: precision = Integer.valueOf(26); break;
		default: precision = null;
		}
		// UNSIGNED_ATTRIBUTE is "0", the CHAR form of false, for every code that isNumericCode
		// accepts, and NULL for the rest.
		boolean numeric = TelvirelResultSetMetaData.isNumericCode(code);
		// Only CHAR and VARCHAR get a single quote, which fills both LITERAL_PREFIX and
		// LITERAL_SUFFIX. Every other type lists no literal quote.
		String quote = (code == Types.CHAR || code == Types.VARCHAR) ? "'" : null;
		// There are 18 values, one per TYPE_INFO_COLUMNS entry at the same position, and the tenth
		// is UNSIGNED_ATTRIBUTE. DATA_TYPE and PRECISION are Integers, and the rest are Strings or
		// null.
		Object[] values = { TelvirelTypes.NAMES[i], Integer.valueOf(TelvirelTypes.JDBC_TYPES[i]),
			precision, quote, quote, null, null, null, null, numeric ? "0" : null, null, null, null,
			null, null, null, null, null };
		TelvirelRow row = new TelvirelRow(values.length);
		// Values are added in array order, which is the column order the metadata above declares.
		for (int k = 0; k < values.length; k++)
			row.add(values[k]);
		return row;
	}

	private static SQLException unsupported(String name)
	{
		// The exception is returned rather than thrown, so each caller writes "throw
		// unsupported(...)", and the compiler then sees that a method returning a value ends
		// there. The method name goes into the message, so the message says which call had no
		// answer.
		return new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support " + name, "IM001");
	}

	// not supported
	public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported("unwrap"); }
	/**
	 * isWrapperFor throws as well, so code that probes for wrapped interfaces gets SQLException,
	 * not a boolean.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported("isWrapperFor"); }
	public boolean allProceduresAreCallable() throws SQLException { throw unsupported("allProceduresAreCallable"); }
	public boolean allTablesAreSelectable() throws SQLException { throw unsupported("allTablesAreSelectable"); }
	/**
	 * None of the four null-sorting questions has an answer, so a tool that asks them must catch
	 * SQLException.
	 */
	public boolean nullsAreSortedHigh() throws SQLException { throw unsupported("nullsAreSortedHigh"); }
	public boolean nullsAreSortedLow() throws SQLException { throw unsupported("nullsAreSortedLow"); }
	public boolean nullsAreSortedAtStart() throws SQLException { throw unsupported("nullsAreSortedAtStart"); }
	public boolean nullsAreSortedAtEnd() throws SQLException { throw unsupported("nullsAreSortedAtEnd"); }
	public boolean usesLocalFiles() throws SQLException { throw unsupported("usesLocalFiles"); }
	public boolean usesLocalFilePerTable() throws SQLException { throw unsupported("usesLocalFilePerTable"); }
	/**
	 * All the identifier-case questions throw, so nothing here says how unquoted or quoted names
	 * are stored.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException { throw unsupported("supportsMixedCaseIdentifiers"); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { throw unsupported("storesUpperCaseIdentifiers"); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { throw unsupported("storesLowerCaseIdentifiers"); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { throw unsupported("storesMixedCaseIdentifiers"); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported("supportsMixedCaseQuotedIdentifiers"); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw unsupported("storesUpperCaseQuotedIdentifiers"); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw unsupported("storesLowerCaseQuotedIdentifiers"); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported("storesMixedCaseQuotedIdentifiers"); }
	/**
	 * There is no identifier quote string either, so code that quotes names from this answer must
	 * handle the SQLException.
	 */
	public String getIdentifierQuoteString() throws SQLException { throw unsupported("getIdentifierQuoteString"); }
	public String getSQLKeywords() throws SQLException { throw unsupported("getSQLKeywords"); }
	public String getNumericFunctions() throws SQLException { throw unsupported("getNumericFunctions"); }
	public String getStringFunctions() throws SQLException { throw unsupported("getStringFunctions"); }
	public String getSystemFunctions() throws SQLException { throw unsupported("getSystemFunctions"); }
	public String getTimeDateFunctions() throws SQLException { throw unsupported("getTimeDateFunctions"); }
	public String getSearchStringEscape() throws SQLException { throw unsupported("getSearchStringEscape"); }
	public String getExtraNameCharacters() throws SQLException { throw unsupported("getExtraNameCharacters"); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { throw unsupported("supportsAlterTableWithAddColumn"); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { throw unsupported("supportsAlterTableWithDropColumn"); }
	public boolean supportsColumnAliasing() throws SQLException { throw unsupported("supportsColumnAliasing"); }
	public boolean nullPlusNonNullIsNull() throws SQLException { throw unsupported("nullPlusNonNullIsNull"); }
	public boolean supportsConvert() throws SQLException { throw unsupported("supportsConvert"); }
	/**
	 * Both supportsConvert overloads put the same name in the message, so the message does not
	 * show which overload was called.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException { throw unsupported("supportsConvert"); }
	public boolean supportsTableCorrelationNames() throws SQLException { throw unsupported("supportsTableCorrelationNames"); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw unsupported("supportsDifferentTableCorrelationNames"); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { throw unsupported("supportsExpressionsInOrderBy"); }
	public boolean supportsOrderByUnrelated() throws SQLException { throw unsupported("supportsOrderByUnrelated"); }
	public boolean supportsGroupBy() throws SQLException { throw unsupported("supportsGroupBy"); }
	public boolean supportsGroupByUnrelated() throws SQLException { throw unsupported("supportsGroupByUnrelated"); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { throw unsupported("supportsGroupByBeyondSelect"); }
	public boolean supportsLikeEscapeClause() throws SQLException { throw unsupported("supportsLikeEscapeClause"); }
	public boolean supportsMultipleResultSets() throws SQLException { throw unsupported("supportsMultipleResultSets"); }
	public boolean supportsMultipleTransactions() throws SQLException { throw unsupported("supportsMultipleTransactions"); }
	public boolean supportsNonNullableColumns() throws SQLException { throw unsupported("supportsNonNullableColumns"); }
	/**
	 * No SQL grammar level or ANSI-92 level is claimed, and all six of these questions throw.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException { throw unsupported("supportsMinimumSQLGrammar"); }
	public boolean supportsCoreSQLGrammar() throws SQLException { throw unsupported("supportsCoreSQLGrammar"); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { throw unsupported("supportsExtendedSQLGrammar"); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw unsupported("supportsANSI92EntryLevelSQL"); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { throw unsupported("supportsANSI92IntermediateSQL"); }
	public boolean supportsANSI92FullSQL() throws SQLException { throw unsupported("supportsANSI92FullSQL"); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw unsupported("supportsIntegrityEnhancementFacility"); }
	/**
	 * None of the three outer-join questions is answered.
	 */
	public boolean supportsOuterJoins() throws SQLException { throw unsupported("supportsOuterJoins"); }
	public boolean supportsFullOuterJoins() throws SQLException { throw unsupported("supportsFullOuterJoins"); }
	public boolean supportsLimitedOuterJoins() throws SQLException { throw unsupported("supportsLimitedOuterJoins"); }
	public String getSchemaTerm() throws SQLException { throw unsupported("getSchemaTerm"); }
	public String getProcedureTerm() throws SQLException { throw unsupported("getProcedureTerm"); }
	public String getCatalogTerm() throws SQLException { throw unsupported("getCatalogTerm"); }
	public boolean isCatalogAtStart() throws SQLException { throw unsupported("isCatalogAtStart"); }
	public String getCatalogSeparator() throws SQLException { throw unsupported("getCatalogSeparator"); }
	/**
	 * None of the ten questions on where schemas and catalogs may appear is answered.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException { throw unsupported("supportsSchemasInDataManipulation"); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { throw unsupported("supportsSchemasInProcedureCalls"); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { throw unsupported("supportsSchemasInTableDefinitions"); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw unsupported("supportsSchemasInIndexDefinitions"); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw unsupported("supportsSchemasInPrivilegeDefinitions"); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { throw unsupported("supportsCatalogsInDataManipulation"); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw unsupported("supportsCatalogsInProcedureCalls"); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw unsupported("supportsCatalogsInTableDefinitions"); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw unsupported("supportsCatalogsInIndexDefinitions"); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw unsupported("supportsCatalogsInPrivilegeDefinitions"); }
	public boolean supportsPositionedDelete() throws SQLException { throw unsupported("supportsPositionedDelete"); }
	public boolean supportsPositionedUpdate() throws SQLException { throw unsupported("supportsPositionedUpdate"); }
	public boolean supportsSelectForUpdate() throws SQLException { throw unsupported("supportsSelectForUpdate"); }
	public boolean supportsStoredProcedures() throws SQLException { throw unsupported("supportsStoredProcedures"); }
	/**
	 * The five subquery questions throw, as do the two union questions after them.
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException { throw unsupported("supportsSubqueriesInComparisons"); }
	public boolean supportsSubqueriesInExists() throws SQLException { throw unsupported("supportsSubqueriesInExists"); }
	public boolean supportsSubqueriesInIns() throws SQLException { throw unsupported("supportsSubqueriesInIns"); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw unsupported("supportsSubqueriesInQuantifieds"); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { throw unsupported("supportsCorrelatedSubqueries"); }
	public boolean supportsUnion() throws SQLException { throw unsupported("supportsUnion"); }
	public boolean supportsUnionAll() throws SQLException { throw unsupported("supportsUnionAll"); }
	/**
	 * None of the four questions on keeping cursors or statements open across commit or rollback
	 * is answered.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw unsupported("supportsOpenCursorsAcrossCommit"); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw unsupported("supportsOpenCursorsAcrossRollback"); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw unsupported("supportsOpenStatementsAcrossCommit"); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw unsupported("supportsOpenStatementsAcrossRollback"); }
	/**
	 * Every getMax method throws, so a caller cannot even get the JDBC answer of 0, meaning no
	 * limit or unknown.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { throw unsupported("getMaxBinaryLiteralLength"); }
	public int getMaxCharLiteralLength() throws SQLException { throw unsupported("getMaxCharLiteralLength"); }
	public int getMaxColumnNameLength() throws SQLException { throw unsupported("getMaxColumnNameLength"); }
	public int getMaxColumnsInGroupBy() throws SQLException { throw unsupported("getMaxColumnsInGroupBy"); }
	public int getMaxColumnsInIndex() throws SQLException { throw unsupported("getMaxColumnsInIndex"); }
	public int getMaxColumnsInOrderBy() throws SQLException { throw unsupported("getMaxColumnsInOrderBy"); }
	public int getMaxColumnsInSelect() throws SQLException { throw unsupported("getMaxColumnsInSelect"); }
	public int getMaxColumnsInTable() throws SQLException { throw unsupported("getMaxColumnsInTable"); }
	public int getMaxConnections() throws SQLException { throw unsupported("getMaxConnections"); }
	public int getMaxCursorNameLength() throws SQLException { throw unsupported("getMaxCursorNameLength"); }
	public int getMaxIndexLength() throws SQLException { throw unsupported("getMaxIndexLength"); }
	public int getMaxSchemaNameLength() throws SQLException { throw unsupported("getMaxSchemaNameLength"); }
	public int getMaxProcedureNameLength() throws SQLException { throw unsupported("getMaxProcedureNameLength"); }
	public int getMaxCatalogNameLength() throws SQLException { throw unsupported("getMaxCatalogNameLength"); }
	public int getMaxRowSize() throws SQLException { throw unsupported("getMaxRowSize"); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw unsupported("doesMaxRowSizeIncludeBlobs"); }
	public int getMaxStatementLength() throws SQLException { throw unsupported("getMaxStatementLength"); }
	public int getMaxStatements() throws SQLException { throw unsupported("getMaxStatements"); }
	public int getMaxTableNameLength() throws SQLException { throw unsupported("getMaxTableNameLength"); }
	public int getMaxTablesInSelect() throws SQLException { throw unsupported("getMaxTablesInSelect"); }
	public int getMaxUserNameLength() throws SQLException { throw unsupported("getMaxUserNameLength"); }
	/**
	 * The four questions on how data definition statements behave inside a transaction all throw.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw unsupported("supportsDataDefinitionAndDataManipulationTransactions"); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw unsupported("supportsDataManipulationTransactionsOnly"); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw unsupported("dataDefinitionCausesTransactionCommit"); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw unsupported("dataDefinitionIgnoredInTransactions"); }
	/**
	 * Every catalog query from getProcedures to getIndexInfo throws, so a tool listing tables or
	 * columns gets SQLException rather than an empty result set. getTypeInfo is the only method in
	 * this class that returns a ResultSet.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw unsupported("getProcedures"); }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw unsupported("getProcedureColumns"); }
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { throw unsupported("getTables"); }
	public ResultSet getSchemas() throws SQLException { throw unsupported("getSchemas"); }
	public ResultSet getCatalogs() throws SQLException { throw unsupported("getCatalogs"); }
	public ResultSet getTableTypes() throws SQLException { throw unsupported("getTableTypes"); }
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported("getColumns"); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw unsupported("getColumnPrivileges"); }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported("getTablePrivileges"); }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw unsupported("getBestRowIdentifier"); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw unsupported("getVersionColumns"); }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw unsupported("getPrimaryKeys"); }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported("getImportedKeys"); }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported("getExportedKeys"); }
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw unsupported("getCrossReference"); }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw unsupported("getIndexInfo"); }
	/**
	 * The visibility and detection questions throw for every type argument, even for the two types
	 * that supportsResultSetType accepts.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { throw unsupported("ownUpdatesAreVisible"); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { throw unsupported("ownDeletesAreVisible"); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { throw unsupported("ownInsertsAreVisible"); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { throw unsupported("othersUpdatesAreVisible"); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { throw unsupported("othersDeletesAreVisible"); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { throw unsupported("othersInsertsAreVisible"); }
	public boolean updatesAreDetected(int type) throws SQLException { throw unsupported("updatesAreDetected"); }
	public boolean deletesAreDetected(int type) throws SQLException { throw unsupported("deletesAreDetected"); }
	public boolean insertsAreDetected(int type) throws SQLException { throw unsupported("insertsAreDetected"); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw unsupported("getUDTs"); }
	public boolean supportsNamedParameters() throws SQLException { throw unsupported("supportsNamedParameters"); }
	public boolean supportsMultipleOpenResults() throws SQLException { throw unsupported("supportsMultipleOpenResults"); }
	/**
	 * supportsGetGeneratedKeys throws, so a caller cannot learn here whether generated keys come
	 * back.
	 */
	public boolean supportsGetGeneratedKeys() throws SQLException { throw unsupported("supportsGetGeneratedKeys"); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw unsupported("getSuperTypes"); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported("getSuperTables"); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw unsupported("getAttributes"); }
	/**
	 * This throws while supportsResultSetHoldability returns false for every value, so no
	 * holdability can be learned from this class.
	 */
	public int getResultSetHoldability() throws SQLException { throw unsupported("getResultSetHoldability"); }
	/**
	 * Neither JDBC version number is reported, unlike the driver's own major and minor numbers
	 * above.
	 */
	public int getJDBCMajorVersion() throws SQLException { throw unsupported("getJDBCMajorVersion"); }
	public int getJDBCMinorVersion() throws SQLException { throw unsupported("getJDBCMinorVersion"); }
	public int getSQLStateType() throws SQLException { throw unsupported("getSQLStateType"); }
	public boolean locatorsUpdateCopy() throws SQLException { throw unsupported("locatorsUpdateCopy"); }
	public boolean supportsStatementPooling() throws SQLException { throw unsupported("supportsStatementPooling"); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { throw unsupported("getRowIdLifetime"); }
	/**
	 * This overload puts the same name in its message as the no-argument getSchemas.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw unsupported("getSchemas"); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw unsupported("supportsStoredFunctionsUsingCallSyntax"); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw unsupported("autoCommitFailureClosesAllResultSets"); }
	public ResultSet getClientInfoProperties() throws SQLException { throw unsupported("getClientInfoProperties"); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw unsupported("getFunctions"); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw unsupported("getFunctionColumns"); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported("getPseudoColumns"); }
	/**
	 * This throws like supportsGetGeneratedKeys, so neither generated-key question gets an answer.
	 */
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw unsupported("generatedKeyAlwaysReturned"); }
}
