/*
 * Collects the settings of a task in mutable fields through chained setters, then passes them all
 * to a new TaskSpec in build. Each setter stores its argument and returns the same builder, so a
 * later call overwrites an earlier one. By default the predicates allow run, save, load and delete
 * and report not hidden. The items factory makes ArrayLists, the confirmer accepts every value,
 * and cancel does nothing. Fields with no default, such as the ids, title, kind, shell, mapper,
 * handler, validator and the other callbacks, stay null unless set.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.tabs.LayoutConfig;

public class TaskBuilder {

  private UUID taskId;
  private UUID parentId;
  private String title;
  private TaskKind kind;

  private Supplier startSupplier;
  private Supplier stopSupplier;
  private Supplier itemsFactory = ArrayList::new;

  private Shell shell;
  private BiFunction resultMapper;
  private Consumer resultHandler;
  private Runnable onStart;
  private Supplier canRun = () -> true;

  private Function validator = null;
  private Runnable onCancel = () -> {};

  private Supplier canSave = () -> true;
  private Supplier canLoad = () -> true;
  private Supplier canDelete = () -> true;

  private Supplier hidden = () -> false;
  private LayoutConfig layoutConfig = null;

  private Function confirmer = value -> true;
  private Runnable onFinish;
  private Runnable onDone;
  private Runnable onError;

  public TaskBuilder setTaskId(UUID taskId) {
    this.taskId = taskId;
    return this;
  }

  public TaskBuilder setParentId(UUID parentId) {
    this.parentId = parentId;
    return this;
  }

  public TaskBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public TaskBuilder setStartSupplier(Supplier startSupplier) {
    this.startSupplier = startSupplier;
    return this;
  }

  public TaskBuilder setKind(TaskKind kind) {
    this.kind = kind;
    return this;
  }

  public TaskBuilder setStopSupplier(Supplier stopSupplier) {
    this.stopSupplier = stopSupplier;
    return this;
  }

  /**
   * Stores the one supplier in both slots, so start and stop share the same object; a later
   * setStartSupplier or setStopSupplier changes only its own slot.
   */
  public TaskBuilder setStartAndStopSuppliers(Supplier supplier) {
    setStartSupplier(supplier).setStopSupplier(supplier);
    return this;
  }

  public TaskBuilder setShell(Shell shell) {
    this.shell = shell;
    return this;
  }

  public TaskBuilder setResultMapper(BiFunction resultMapper) {
    this.resultMapper = resultMapper;
    return this;
  }

  public TaskBuilder setResultHandler(Consumer resultHandler) {
    this.resultHandler = resultHandler;
    return this;
  }

  public TaskBuilder setOnStart(Runnable onStart) {
    this.onStart = onStart;
    return this;
  }

  public TaskBuilder setCanRun(Supplier canRun) {
    this.canRun = canRun;
    return this;
  }

  public TaskBuilder setValidator(Function validator) {
    this.validator = validator;
    return this;
  }

  public TaskBuilder setOnCancel(Runnable onCancel) {
    this.onCancel = onCancel;
    return this;
  }

  public TaskBuilder setCanSave(Supplier canSave) {
    this.canSave = canSave;
    return this;
  }

  public TaskBuilder setCanLoad(Supplier canLoad) {
    this.canLoad = canLoad;
    return this;
  }

  public TaskBuilder setHidden(Supplier hidden) {
    this.hidden = hidden;
    return this;
  }

  public TaskBuilder setItemsFactory(Supplier itemsFactory) {
    this.itemsFactory = itemsFactory;
    return this;
  }

  public TaskBuilder setCanDelete(Supplier canDelete) {
    this.canDelete = canDelete;
    return this;
  }

  public TaskBuilder setLayoutConfig(LayoutConfig layoutConfig) {
    this.layoutConfig = layoutConfig;
    return this;
  }

  public TaskBuilder setConfirmer(Function confirmer) {
    this.confirmer = confirmer;
    return this;
  }

  public TaskBuilder setOnFinish(Runnable onFinish) {
    this.onFinish = onFinish;
    return this;
  }

  public TaskBuilder setOnDone(Runnable onDone) {
    this.onDone = onDone;
    return this;
  }

  public TaskBuilder setOnError(Runnable onError) {
    this.onError = onError;
    return this;
  }

  /**
   * Arguments go in TaskSpec's parameter order, which differs from the field order here: canRun
   * precedes startSupplier, canSave sits between start and stop, and onDone comes before onFinish.
   * With raw types, swapping two Suppliers or two Runnables would still compile, so keep this list
   * in step with the constructor. The builder is not reset, so each further build call yields
   * another spec from the same current values.
   */
  public TaskSpec build() {
    return new TaskSpec(taskId, parentId, title, kind, canRun, startSupplier, canSave, stopSupplier, itemsFactory, canLoad, canDelete, shell, resultMapper, validator, resultHandler, onStart, onCancel, hidden, layoutConfig, confirmer, onDone, onFinish, onError);
  }
}
