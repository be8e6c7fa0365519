/* Stand-in for NI's network variable library and LabVIEW's Shared Variable Engine, which
   can't be had here: the variable \\host\Process\name is the text file /tmp/Process/name,
   one line a value, its numbers separated by spaces. Each handle keeps its own offset in the
   file, so each value written is read once by each reader. */
#include "NetVar.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MAX_VARS 256

static struct { char file[512]; long offset; } vars[MAX_VARS];
static int nVars;

int NetVarOpen(const char *path) {
    char process[200], name[200];
    int end = 0;
    sscanf(path, "\\\\%*[^\\]\\%199[^\\]\\%199[^\\]%n", process, name, &end);
    if (!end || path[end] || nVars == MAX_VARS)
        return -1;
    snprintf(vars[nVars].file, sizeof vars[0].file, "/tmp/%s", process);
    mkdir(vars[nVars].file, 0777);
    snprintf(vars[nVars].file, sizeof vars[0].file, "/tmp/%s/%s", process, name);
    vars[nVars].offset = 0;
    return nVars++;
}

int NetVarRead(int h, double *values, int n) {
    char line[4096], *p = line;
    int got = 0;
    FILE *f = fopen(vars[h].file, "r");
    if (!f)
        return 0;
    fseek(f, vars[h].offset, SEEK_SET);
    if (fgets(line, sizeof line, f) && strchr(line, '\n')) {
        vars[h].offset = ftell(f);
        for (int i = 0; i < n; i++)
            values[i] = strtod(p, &p);
        got = 1;
    }
    fclose(f);
    return got;
}

void NetVarWrite(int h, const double *values, int n) {
    FILE *f = fopen(vars[h].file, "a");
    if (!f)
        return;
    for (int i = 0; i < n; i++)
        fprintf(f, i ? " %.15g" : "%.15g", values[i]);
    fputc('\n', f);
    fclose(f);
}

void NetVarCloseAll(void) {
    nVars = 0;
}
