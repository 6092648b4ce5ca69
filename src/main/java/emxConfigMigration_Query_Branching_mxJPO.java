/*
 * Reads a text file of object ids, one per line, and migrates each object's predefined
 * configuration filter in batches of 100, logging progress to a writer. mxMain must run first: it
 * creates that writer, either on a QueryMigration.log file in the output directory or on a
 * MatrixWriter. ProcessDataFromFile groups the lines and passes each batch to processBatchData,
 * which fetches all selectables in one bulk call. For each object, processBatchData asks
 * MigBranching for the branched semantic relation list, writes the expression attributes and
 * replaces the SRs. Each object gets its own transaction, and the outfiledir, contextStarted and
 * static MigBranching fields are shared across these calls.
 */
import com.matrixone.jsystem.util.Sys;
import com.matrixone.plmql.CGEMatrixWriter;
import com.matrixone.plmql.DataMigrationWriter;
import com.matrixone.plmql.MigBranching;
import com.matrixone.plmql.SemanticRelationMigration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MatrixWriter;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class emxConfigMigration_Query_Branching_mxJPO
{
	/**
	 * Assigned only in mxMain; every other method logs through it.
	 */
	public DataMigrationWriter writer;
	/**
	 * Set when startContext opens a transaction; abortContext acts only while it is true, and a
	 * commit or abort clears it.
	 */
	private boolean             contextStarted = false;
	/**
	 * Null unless a second argument is given; while null, no UnMigratedObjects.log is written.
	 */
	private String outfiledir = null;
	
	
	public emxConfigMigration_Query_Branching_mxJPO ()  
	{
		
	}

	public emxConfigMigration_Query_Branching_mxJPO  (Context pCtx, String [] paramArgs) throws Exception  
	{
	
		
	}

	public int mxMain(Context ctx, String[] args) throws Exception {
		// With exactly two arguments, args[1] is the output directory; any other count logs
		// through a MatrixWriter, but args[0] is still read as the input file.
		if(args.length == 2) {
	    	outfiledir = args[1];
	    	CGEMatrixWriter cgeWriter = new CGEMatrixWriter(ctx,outfiledir+"//QueryMigration.log");
	    	writer = new DataMigrationWriter(cgeWriter);
	    	writer.writeln(" Output Path directory = "+outfiledir);
	    }
	    else {
	    	
			writer = new DataMigrationWriter(new MatrixWriter(ctx));
	    }
		
		writer.writeln("Branching migration of Predefined Configuration filters starts");
		
		// Tracing turns on whenever the CGE_TraceOn environment variable is present, whatever its
		// value.
		MigBranching.TraceOn = (null != Sys.getEnvEx ("CGE_TraceOn"));
		writer.writeln("Trace CGE: "+MigBranching.TraceOn);
		
		String fileName = args[0];
		writer.writeln( " Input File name = "+fileName);
		
		ProcessDataFromFile(ctx, fileName);
		
		writer.writeln("End of branching migration of Predefined Configuration filters.");
		// Reached only if ProcessDataFromFile returns normally.
		writer.flush();
		writer.close();
		
		return 0;
	}
	
	/**
	 * Method to process data in groups of 100 
	 * @param pCtx
	 * @param inputFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void ProcessDataFromFile(Context pCtx, String inputFile) throws FileNotFoundException, IOException 
	{
		
		
		//Getting file data
		StringList subjectList = new StringList ();
		// Fetched for every object of a batch in one call; the selected data is what MigBranching
		// and SemanticRelationMigration receive.
		StringList busSelect = new StringList ();
		//selectables read for each object
		busSelect.add ("id");
		busSelect.add ("name");
		busSelect.add ("type");
		busSelect.add ("vault");
		busSelect.add ("revision");
		busSelect.add ("physicalid");
		busSelect.add ("logicalid");
		busSelect.add ("majorid");
		busSelect.add ("attribute[VPMCfgCoreExpression.V_Expression]");
		busSelect.add ("attribute[VPMCfgConfiguration.V_VariantSelectionMode]");
		busSelect.add ("attribute[VPMCfgConfiguration.V_ApplyingView]");
		busSelect.add ("paths[SemanticRelation].path.element.physicalid");
		busSelect.add ("paths[SemanticRelation].path.element.logicalid");
		busSelect.add ("paths[SemanticRelation].path.element.type");
		busSelect.add ("paths[SemanticRelation].path.attribute[RoleSemantics]");
		busSelect.add ("paths[SemanticRelation].path.attribute[AppIndex]");
		busSelect.add ("to[VPLMrel/PLMConnection/V_Owner].from.id");
		
		try 
		{
			File dataFile = new File (inputFile);
			BufferedReader br = new BufferedReader(new FileReader(dataFile));
			String strLine = null;
			// read lines and process them in batches of 100
			int totalRef = 0; 
			int totalNoOfBatch = 0;
			int noOfObject = 0;
			// Each line is used as an object id exactly as read.
			while ((strLine = br.readLine()) != null) 
			{
				totalRef++;
				subjectList.add(strLine);
				if(totalRef == 100){
					writer.writeln("migration of n = "+(totalNoOfBatch+1) +"th batch starting ");
				    noOfObject += processBatchData(pCtx,subjectList,busSelect);
				    	
					subjectList = new StringList ();
					totalNoOfBatch += 1;
					writer.writeln("migration of "+(totalNoOfBatch*100) +" object completed , starting for next 100");
					totalRef = 0; //this is reset only when 100 batch reached.
				}
			}
			br.close();
			if(totalRef!=0){ //This is condition when elements are less than 100(Batch size) 
				noOfObject += processBatchData(pCtx,subjectList,busSelect);
				writer.writeln("migration of last "+totalRef +" object completed ");
			}
			// Failed is lines read minus the returned counts; with 250 lines and 240 returned it
			// reports 10, which includes objects dropped when a batch ended early.
			writer.writeln("\n\nSuccessfully migrated(total): "+noOfObject +"    Failed: "+ ( ( ( totalNoOfBatch * 100) + totalRef ) -  noOfObject ) );
		} 
		catch (FileNotFoundException fe) {
			// The writer is closed here because mxMain never reaches its own close when this
			// exception propagates.
			writer.close();
			throw fe;
		}
	}

	/**	
	 * Method to process data from batch 
	 * @param pCtx
	 * @param subjectList
	 * @param busSelect
	 */
	private int processBatchData(Context pCtx,
			StringList subjectList, StringList busSelect) throws IOException
	{
		// Opened in append mode once per batch, so failures from every batch accumulate in one
		// file.
		FileWriter oFW = null;
		if(outfiledir!=null) {

	    oFW = new FileWriter (outfiledir+"//UnMigratedObjects.log",true);
			}
			
		int totalCount = 0;
		int successCount = 0;
		int failureCount = 0;
		int skipCount = 0;
		try
		{
			String[] objectIdsArray = subjectList.toArray(new String[subjectList.size()]);
			startContext (pCtx);
			BusinessObjectWithSelectList objectWithSelectList = BusinessObject.getSelectBusinessObjectData(pCtx, objectIdsArray, busSelect);
			BusinessObjectWithSelectItr objectWithSelectItr = new BusinessObjectWithSelectItr(objectWithSelectList);
			while (objectWithSelectItr.next())
			{
				// After the previous object's commit or abort no transaction is active, so each
				// object normally starts its own.
				startContext (pCtx);
				// These static fields carry per-object results out of MigBranching, so they are
				// cleared to stop one object's values reaching the next.
				MigBranching.ErrorMessage = null;
				MigBranching.WarningMessage = null;
				MigBranching.BinaryExpression = null;
				BusinessObjectWithSelect oQuery = objectWithSelectItr.obj();
				if (oQuery == null)
				{
					// This exception is caught by the batch-level handler, not the per-object one,
					// so the rest of the batch is dropped, its transaction aborted and only the
					// counts so far are returned.
					throw (new Exception ("Null object while processing batch."));
				}
				
				String objectId = oQuery.getSelectData("id");
				writer.writeln("\n Processing Query "+ (++totalCount) + " th object of nth batch"+" (ID: "+objectId+")");
				
				try
				{
					List newSRObjectListAfterBranching;
					try
					{
						newSRObjectListAfterBranching = MigBranching.getNewSRObjectListAfterBranching(pCtx, oQuery,writer);
					}
					catch (Exception err)
					{
						writer.write (err);
						throw (new Exception ("Failed to convert Query "));
					}

					// A null list means nothing to migrate; no commit happens on this path, so any
					// open transaction carries into the next object, where startContext reuses it.
					if (newSRObjectListAfterBranching == null)
					{
						writer.write("No need to migrate Predefined Configuration , skipped");
						skipCount++;
						continue;
					}
					
					AttributeList atlst = new AttributeList();

					// Only non-empty expressions are written, and setAttributes runs only when at
					// least one was added.
					if(MigBranching.BinaryExpression!=null && MigBranching.BinaryExpression.length() != 0) {
						
						AttributeType ATV_EXPRESSION = new AttributeType ("VPMCfgCoreExpression.V_Expression");
						atlst.addElement(new Attribute(ATV_EXPRESSION,MigBranching.BinaryExpression));	
					}
			        if(MigBranching.CompiledBinaryExpression!=null && MigBranching.CompiledBinaryExpression.length() != 0){
						
						AttributeType ATV_COMPILEDEXPRESSION = new AttributeType ("VPMCfgConfiguration.V_CompiledExpression");
						atlst.addElement(new Attribute(ATV_COMPILEDEXPRESSION,MigBranching.CompiledBinaryExpression));
					}
					if (atlst.size() != 0) {
						oQuery.setAttributes (pCtx, atlst);
					}
					
					// An empty but non-null list updates the attributes and leaves the existing
					// SRs untouched.
					if(newSRObjectListAfterBranching.size() !=0 )
					{
						writer.write("Updating SRs ");							
						try
						{
							// The old SRs are deleted before the new ones are created, so the
							// object ends with only the branched set.
							SemanticRelationMigration.DeleteSRs (pCtx, oQuery);
							SemanticRelationMigration.CreateSRs (pCtx, oQuery, newSRObjectListAfterBranching);
						}
						catch (Exception err)
						{
							writer.write (err);
							throw (new Exception ("Failed to update SRs of object."));
						}
						
					}
					successCount++;
					commitContext (pCtx);
				}
				catch (Exception err)
				{
					writer.writeln("Error while migrating object : "+objectId);
					writer.write(err);
					// A message that MigBranching already set is kept because it is more specific;
					// otherwise the exception text is logged.
					if (MigBranching.ErrorMessage == null)
					{
						MigBranching.ErrorMessage = err.toString();
					}
					
					// The returned writer replaces oFW and is used for later failures and the
					// close below.
					oFW = MigBranching.logErrorObjects (oFW, objectId, "PLMCfgEffectivity", MigBranching.ErrorMessage);
					failureCount++;
					// Rolls back this object's attribute and SR changes without affecting objects
					// already committed.
					abortContext (pCtx);							
				}

			}

			if(oFW!=null){
				oFW.flush();
				oFW.close();
			}
		
			// These counts cover only this batch; the caller keeps the running total.
			writer.writeln("\n\nSuccessfully migrated fot this batch: "+successCount+" Failed: "+failureCount+ " Skipped : "+skipCount );
			if (failureCount != 0){
				writer.writeln("\n Please check UnMigratedObjects.log");
			}
		}
		catch (MatrixException ex)
		{
			abortContext (pCtx);
			writer.writeln(" MatrixException found ");
			writer.write(ex);
		}
		catch (Exception ex)
		{
			// Aborting here also discards the remaining objects of the batch.
			abortContext (pCtx);
			writer.writeln(" Exception found ");
			writer.write(ex);
		}
		finally
		{
			// any failure in the batch still reports the objects handled so far
			if(oFW!=null){
				oFW.close();
			}
			// Returning from finally gives the caller successes plus skips even when the batch
			// ended early; skipped objects therefore count as migrated in the overall total.
			return ( successCount + skipCount );
		}
	}
	
	private void startContext (Context pCtx) throws MatrixException
	{
		// A new transaction opens only when none is active, so an open one is reused.
		if (!pCtx.isTransactionActive ())
		{
			pCtx.start (true, true, true);
			contextStarted = true;
		}
	}
	
	private void abortContext (Context pCtx) throws MatrixException
	{
		// Uses the flag rather than the context state, so it aborts only a transaction this class
		// started.
		if (contextStarted)
		{
			pCtx.abort ();
			contextStarted = false;
		}
	}
	private void commitContext (Context pCtx) throws MatrixException
	{
		// Checks the context's real state, so a transaction started elsewhere is committed too.
		if (pCtx.isTransactionActive ())
		{
			pCtx.commit ();
			contextStarted = false;
		}
	}

}
